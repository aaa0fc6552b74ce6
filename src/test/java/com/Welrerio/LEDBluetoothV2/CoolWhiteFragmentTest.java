/*
 * Drives the cool white tab for several device types. The wheel maps its angle from the top to a
 * white level, and the black and warm buttons send 0 and 255. Type 66 sends through a timer that
 * keeps only the latest value, and type 245 sends a colour frame instead.
 */
package com.Welrerio.LEDBluetoothV2;

import static com.Welrerio.LEDBluetoothV2.AppRun.A1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.Welrerio.LEDBluetoothMagicHue.R;
import com.Welrerio.LEDBluetoothV2.COMM.CommandBuilder;
import com.Welrerio.LEDBluetoothV2.COMM.FrameBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.LedControllers;

@RunWith(RobolectricTestRunner.class)
public class CoolWhiteFragmentTest {
    /**
     * A new test object per test means a fresh served controller each time.
     */
    private final LedControllers controllers = LedControllers.serve(A1);

    private static ActivityController<LEDControlTabFragmentActivityBase> openCoolWhite(int deviceType) {
        ActivityController<LEDControlTabFragmentActivityBase> controller = AppRun.start(deviceType, A1);
        AppRun.openTab(controller.get(), R.id.activity_led_control_tabCoolWhite);
        return controller;
    }

    /** Turns the wheel to this angle, clockwise from the top. */
    private static void turnWheel(LEDControlTabFragmentActivityBase activity, int angle) {
        View wheel = activity.findViewById(R.id.fragment_coolwhite_hSVCoolColor);
        double a = Math.toRadians(angle);
        // 80 px from the centre: x grows with the sine and y shrinks with the cosine, so 0 is
        // straight up and 90 is to the right.
        AppRun.tap(wheel, wheel.getWidth() / 2f + (float) Math.sin(a) * 80,
                wheel.getHeight() / 2f - (float) Math.cos(a) * 80);
    }

    @Test
    public void wheelSendsWhiteFoldedAtHalfTurn() {
        LEDControlTabFragmentActivityBase activity = openCoolWhite(2).get();
        turnWheel(activity, 90);
        // 90 is halfway from top to bottom, and 127 is 255 × 90 / 180 with the fraction dropped.
        assertArrayEquals(CommandBuilder.buildCoolWarm(0, 127), controllers.last(A1));
        turnWheel(activity, 270);
        // 270 mirrors 90 across the vertical axis and gives the same level.
        assertArrayEquals(CommandBuilder.buildCoolWarm(0, 127), controllers.last(A1));
        // Two taps make two frames, so this type sends at once.
        assertEquals(2, controllers.written(A1).size());
    }

    @Test
    public void blackAndFullButtonsSendZeroAndFull() {
        LEDControlTabFragmentActivityBase activity = openCoolWhite(2).get();
        activity.findViewById(R.id.fragment_coolwhite_imgbtnBlack).performClick();
        assertArrayEquals(CommandBuilder.buildCoolWarm(0, 0), controllers.last(A1));
        activity.findViewById(R.id.fragment_coolwhite_imgbtnWarm).performClick();
        assertArrayEquals(CommandBuilder.buildCoolWarm(0, 255), controllers.last(A1));
    }

    @Test
    public void dualWhiteGoesThroughThePeriodicSenderAlsoAfterPauseAndResume() {
        ActivityController<LEDControlTabFragmentActivityBase> controller = openCoolWhite(66);
        LEDControlTabFragmentActivityBase activity = controller.get();
        turnWheel(activity, 45);
        turnWheel(activity, 90);
        // Nothing is written at the taps; the frame waits for the timer.
        assertTrue(controllers.written(A1).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Two taps, but one frame after 300 ms: the second value replaced the first and did not
        // queue behind it.
        assertEquals(1, controllers.written(A1).size());
        // The frame holds the later value, the one from 90°.
        assertArrayEquals(CommandBuilder.buildDualWhite(0, 127), controllers.last(A1));

        // After a pause and a resume the timer still has to send.
        controller.pause().resume();
        turnWheel(activity, 180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 180 is the bottom, the full 255, and the frame is out within 100 ms.
        assertArrayEquals(CommandBuilder.buildDualWhite(0, 255), controllers.last(A1));
    }

    @Test
    public void type245SendsTheWhiteColourFrame() {
        LEDControlTabFragmentActivityBase activity = openCoolWhite(245).get();
        activity.findViewById(R.id.fragment_coolwhite_imgbtnWarm).performClick();
        // For this type the warm button's 255 goes in the fifth place of the colour frame.
        assertArrayEquals(FrameBuilder.buildColorFrame(0, 0, 0, 0, 255, (byte) 15), controllers.last(A1));
    }
}
