/*
 * Drives the colour temperature tab. A tap on the bar sends the temperature's colour scaled by the
 * brightness slider and shows the kelvin value. A long press saves a preset that survives a
 * restart, and a preset never saved shows a note and sends nothing.
 */
package com.Welrerio.LEDBluetoothV2;

import static com.Welrerio.LEDBluetoothV2.AppRun.A1;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import smb.android.graphics.ColorHelper;
import standin.LedControllers;

@RunWith(RobolectricTestRunner.class)
public class ColorTemperaturesFragmentTest {
    /**
     * JUnit makes a new test object per test, so each test serves a fresh controller with no
     * recorded writes.
     */
    private final LedControllers controllers = LedControllers.serve(A1);

    private static LEDControlTabFragmentActivityBase openTemperatures(int deviceType) {
        LEDControlTabFragmentActivityBase activity = AppRun.start(deviceType, A1).get();
        AppRun.openTab(activity, R.id.activity_led_control_tabTemperature);
        return activity;
    }

    private static byte[] rgbFrame(int kelvin, float brightness) {
        // The expected frame: the kelvin's colour from ColorHelper, scaled by brightness, split
        // into channels for CommandBuilder.
        int color = ColorHelper.scaleBrightness(ColorHelper.temperatureToColor(kelvin), brightness);
        return CommandBuilder.buildRgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    @Test
    public void pickedTemperatureIsSentScaledByTheBar() {
        LEDControlTabFragmentActivityBase activity = openTemperatures(3);
        ((SeekBar) activity.findViewById(R.id.fragment_temperatures_seekBarLight)).setProgress(49);
        View bar = activity.findViewById(R.id.colorTemperatureView1);
        // Mid-bar after progress 49 gives 4600K at brightness 0.5; with 29 giving 0.3 in the next
        // test, brightness here is (progress + 1) / 100.
        AppRun.tap(bar, bar.getWidth() / 2f, 10);

        assertEquals("4600k", ((TextView) activity.findViewById(R.id.fragment_temperatures_tvTemperatureValue)).getText().toString());
        assertArrayEquals(rgbFrame(4600, 0.5f), controllers.last(A1));
    }

    @Test
    public void presetSavedByLongPressIsAppliedAfterARestart() {
        LEDControlTabFragmentActivityBase activity = openTemperatures(3);
        ((SeekBar) activity.findViewById(R.id.fragment_temperatures_seekBarLight)).setProgress(29);
        View bar = activity.findViewById(R.id.colorTemperatureView1);
        // The left end of the bar gives 2700K.
        AppRun.tap(bar, 0, 10);
        activity.findViewById(R.id.fragment_temperatures_layoutfish_cs2).performLongClick();
        // A new activity reads the same storage, so the preset has to be saved, not just held by
        // the old screen.
        activity.finish();

        activity = openTemperatures(3);
        // The first activity's tap sent this same frame, so clearing is what lets last() prove
        // that the preset click sent it.
        controllers.clear();
        activity.findViewById(R.id.fragment_temperatures_layoutfish_cs2).performClick();

        assertArrayEquals(rgbFrame(2700, 0.3f), controllers.last(A1));
        // The preset also brings back the slider position.
        assertEquals(29, ((SeekBar) activity.findViewById(R.id.fragment_temperatures_seekBarLight)).getProgress());
    }

    @Test
    public void presetNeverSavedShowsTheNoteAndSendsNothing() {
        LEDControlTabFragmentActivityBase activity = openTemperatures(3);
        activity.findViewById(R.id.fragment_temperatures_layoutfish_cs5).performClick();

        assertEquals(activity.getText(R.string.RGBVCtrller_DIY_note), ShadowToast.getTextOfLatestToast());
        // Nothing at all is written, which also shows that starting and opening the tab send
        // nothing.
        assertTrue(controllers.written(A1).isEmpty());
    }
}
