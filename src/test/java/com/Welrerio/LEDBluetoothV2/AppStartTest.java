/*
 * Checks that starting with two served addresses connects both, that a frame sent to both reaches
 * each whole, and that each tab puts its own fragment in the container.
 */
package com.Welrerio.LEDBluetoothV2;

import static com.Welrerio.LEDBluetoothV2.AppRun.A1;
import static com.Welrerio.LEDBluetoothV2.AppRun.A2;
import static org.junit.Assert.*;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.BluetoothSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LedControllers;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startConnectsEachAddressAndEachTabShowsItsScreen() {
        LedControllers controllers = LedControllers.serve(A1, A2);
        LEDControlTabFragmentActivityBase activity = AppRun.start(3, A1, A2).get();

        // A one-byte frame sent to both addresses returns true, and it is the last thing each
        // controller got.
        assertTrue(BluetoothSender.getInstance().send(new String[]{A1, A2}, new byte[]{7}));
        assertArrayEquals(new byte[]{7}, controllers.last(A1));
        assertArrayEquals(new byte[]{7}, controllers.last(A2));
        // Before any tab is clicked, the RGB wheel is the first screen.
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_led_control_container) instanceof RgbWheelFragment);
        assertTrue(AppRun.openTab(activity, R.id.activity_led_control_tabTemperature) instanceof ColorTemperaturesFragment);
        assertTrue(AppRun.openTab(activity, R.id.activity_led_control_tabCoolWhite) instanceof CoolWhiteFragment);
        assertTrue(AppRun.openTab(activity, R.id.activity_led_control_tabCustom) instanceof CustomModeListFragment);
        // The RGB tab comes last, which shows that a tab can be opened again after the others.
        assertTrue(AppRun.openTab(activity, R.id.activity_led_control_tabRgb) instanceof RgbWheelFragment);
    }
}
