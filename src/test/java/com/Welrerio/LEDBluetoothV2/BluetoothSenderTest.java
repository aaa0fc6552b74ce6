/*
 * Covers two sides of BluetoothSender. A send to an address nobody serves fails, and the next send
 * from the UI closes the activity. A frame longer than 20 bytes goes out in parts that rejoin into
 * the frame.
 */
package com.Welrerio.LEDBluetoothV2;

import static com.Welrerio.LEDBluetoothV2.AppRun.A1;
import static com.Welrerio.LEDBluetoothV2.AppRun.A2;
import static org.junit.Assert.*;

import android.view.View;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import standin.LedControllers;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSenderTest {
    @Test
    public void sendToControllerNotConnectedFailsAndClosesTheScreen() {
        // Only A1 is served, so A2 has no controller to connect to.
        LedControllers.serve(A1);
        LEDControlTabFragmentActivityBase activity = AppRun.start(3, A1, A2).get();
        assertFalse(BluetoothSender.getInstance().send(new String[]{A1, A2}, new byte[]{2}));

        AppRun.openTab(activity, R.id.activity_led_control_tabTemperature);
        View temperatures = activity.findViewById(R.id.colorTemperatureView1);
        // Tapping the temperature bar makes the app send, and here that ends with the activity
        // finishing.
        AppRun.tap(temperatures, temperatures.getWidth() / 2f, 10);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void longFrameReachesEachControllerWholeInPartsOfAtMost20Bytes() {
        LedControllers controllers = LedControllers.serve(A1, A2);
        AppRun.start(3, A1, A2);
        // The bytes 0 to 51 are all different, so any loss or reordering shows in the rejoined
        // array.
        byte[] data = new byte[52];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;

        BluetoothSender.getInstance().sendModeData(new String[]{A1, A2}, data);

        for (String address : new String[]{A1, A2}) {
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : controllers.written(address)) {
                assertTrue(part.length <= 20);
                whole.write(part, 0, part.length);
            }
            // Three parts of at most 20 are the fewest that hold 52 bytes, since 2 × 20 = 40.
            assertEquals(3, controllers.written(address).size());
            assertArrayEquals(data, whole.toByteArray());
        }
    }
}
