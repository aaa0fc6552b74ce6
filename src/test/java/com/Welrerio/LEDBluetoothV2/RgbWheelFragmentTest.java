/*
 * Drives the RGB wheel tab. Wheel touches send a colour frame that depends on the device type and
 * show the values in the preview, and the slider rescales the chosen colour. Slots save and
 * restore colours, the preview opens a picker that sends live, and a device state sets the slider
 * and preview without sending.
 */
package com.Welrerio.LEDBluetoothV2;

import static com.Welrerio.LEDBluetoothV2.AppRun.A1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.Model.RGBWDeviceStateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LedControllers;

@RunWith(RobolectricTestRunner.class)
public class RgbWheelFragmentTest {
    private final LedControllers controllers = LedControllers.serve(A1);
    private LEDControlTabFragmentActivityBase activity;

    /** Touches the wheel at this hue (degrees) and this part of its radius. */
    private void touchWheel(double hue, double part) {
        View wheel = activity.findViewById(R.id.fragment_rgb_wheel_hSVColorWheel1);
        // The wheel's own radius, half the shorter side less 4, times part; 1.2 puts the finger
        // outside the disc, where saturation clamps to 1.
        double radius = (Math.min(wheel.getWidth(), wheel.getHeight()) / 2f - 4) * part;
        // Angle 0 points right, and since y grows downwards the angles turn clockwise, as they do
        // on the wheel.
        AppRun.tap(wheel, wheel.getWidth() / 2f + (float) (Math.cos(Math.toRadians(hue)) * radius),
                wheel.getHeight() / 2f + (float) (Math.sin(Math.toRadians(hue)) * radius));
    }

    private SeekBar slider() {
        return activity.findViewById(R.id.fragment_rgb_wheel_seekBarLight);
    }

    private String preview() {
        return ((TextView) activity.findViewById(R.id.fragment_rgb_wheel_rGBView1)).getText().toString();
    }

    @Test
    public void wheelTouchSendsColourForTheDeviceTypeAndShowsIt() {
        activity = AppRun.start(68, A1).get();
        touchWheel(0, 1.2);
        // Red at full saturation for type 68: RGB 255, 0, 0, no white, and 0xF0 last.
        assertArrayEquals(CommandBuilder.buildRgbTyped(255, 0, 0, 0, (byte) 0xF0), controllers.last(A1));
        assertEquals("R 255   G 0   B 0", preview());
        // The touch also sets the control bar's text to the power_on string.
        assertEquals(activity.getText(R.string.power_on), activity.getControlBar().getText());
    }

    @Test
    public void paleCentreSendsWhiteChannelOrRgbWhiteByHue() {
        activity = AppRun.start(68, A1).get();
        touchWheel(0, 0.3);
        // At saturation 0.3, hue 0 sends the white channel alone with 0x0F, while hue 180 sends
        // RGB white with 0xF0.
        assertArrayEquals(CommandBuilder.buildRgbTyped(0, 0, 0, 255, (byte) 0x0F), controllers.last(A1));
        touchWheel(180, 0.3);
        assertArrayEquals(CommandBuilder.buildRgbTyped(255, 255, 255, 0, (byte) 0xF0), controllers.last(A1));
    }

    @Test
    public void sliderRescalesTheSelectedColour() {
        activity = AppRun.start(3, A1).get();
        touchWheel(240, 1.2);
        // The exact progress from a tap in the middle depends on the bar's layout, hence the range
        // check below.
        AppRun.tap(slider(), slider().getWidth() / 2f, slider().getHeight() / 2f);
        int progress = slider().getProgress();
        assertTrue(progress > 30 && progress < 70);
        // Blue is scaled by progress / 100 and truncated, so progress 50 gives 127.
        assertArrayEquals(CommandBuilder.buildRgb(0, 0, (int) (255 * progress / 100f)), controllers.last(A1));
    }

    @Test
    public void slotSavedByLongPressIsAppliedAfterARestart() {
        activity = AppRun.start(3, A1).get();
        touchWheel(120, 1.2);
        activity.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs2).performLongClick();
        activity.finish();
        activity = AppRun.start(3, A1).get();
        // The first activity's tap sent this same green, so clearing is what lets the check prove
        // that the slot click sent it.
        controllers.clear();
        activity.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs2).performClick();
        assertArrayEquals(CommandBuilder.buildRgb(0, 255, 0), controllers.last(A1));
        // A saved full colour brings the slider back to 100.
        assertEquals(100, slider().getProgress());
    }

    @Test
    public void emptySlotShowsTheNoteAndSendsNothing() {
        activity = AppRun.start(3, A1).get();
        activity.findViewById(R.id.fragment_rgb_wheel_layoutfish_cs4).performClick();
        assertEquals(activity.getText(R.string.RGBVCtrller_DIY_note), ShadowToast.getTextOfLatestToast());
        assertTrue(controllers.written(A1).isEmpty());
    }

    @Test
    public void pickerSendsLiveChangesAndConfirmSetsTheSlider() {
        activity = AppRun.start(3, A1).get();
        activity.findViewById(R.id.fragment_rgb_wheel_rGBView1).performClick();
        // The picker opens as a popup; its red bar at 204 sends 204, 0, 0 at once, before any
        // confirm.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((SeekBar) picker.findViewById(R.id.popup_color_picker_red)).setProgress(204);
        assertArrayEquals(CommandBuilder.buildRgb(204, 0, 0), controllers.last(A1));
        picker.findViewById(R.id.popup_color_picker_ok).performClick();
        // 204 / 255 = 0.8, so confirming sets the slider to 80.
        assertEquals(80, slider().getProgress());
    }

    @Test
    public void applyDeviceStateSetsSliderAndPreview() {
        activity = AppRun.start(3, A1).get();
        RgbWheelFragment rgb = (RgbWheelFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_led_control_container);
        rgb.applyDeviceState(new RGBWDeviceStateInfo((byte) 128, 0));
        // With the value 128 and a black colour, the slider goes to 50, as 128 of 255 is 50 of 100
        // with the fraction dropped.
        assertEquals(50, slider().getProgress());
        assertEquals("R 0   G 0   B 0", preview());

        rgb.applyDeviceState(new RGBWDeviceStateInfo((byte) 0, Color.rgb(200, 50, 50)));
        // the slider's listener shows the colour at the slider's level
        assertEquals(78, slider().getProgress());
        // The brightest channel, 200 of 255, gives 78, and the preview shows the colour at 78%:
        // 200 becomes 156 and 50 becomes 39.
        assertEquals("R 156   G 39   B 39", preview());
        // Neither state was sent to the controller.
        assertTrue(controllers.written(A1).isEmpty());
    }
}
