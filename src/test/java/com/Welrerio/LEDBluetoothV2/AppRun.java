/*
 * Test helper that launches the control activity with device addresses and a device type, switches
 * tabs and sends touches. It runs the main looper after each step, so work the app posted has
 * finished before a test checks anything.
 */
package com.Welrerio.LEDBluetoothV2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.Welrerio.LEDBluetoothMagicHue.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** Test helper: starts the app as its launcher would, and drives its views. */
class AppRun {
    /**
     * Two controller addresses; tests serve one or both before they start the app with them.
     */
    static final String A1 = "C4:BE:84:00:00:01";
    static final String A2 = "C4:BE:84:00:00:02";

    static ActivityController<LEDControlTabFragmentActivityBase> start(int deviceType, String... addresses) {
        // The addresses go in as a string list under DeviceUniIDs and the type as an int under
        // DeviceType.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LEDControlTabFragmentActivityBase.class)
                .putStringArrayListExtra("DeviceUniIDs", new ArrayList<>(Arrays.asList(addresses)))
                .putExtra("DeviceType", deviceType);
        ActivityController<LEDControlTabFragmentActivityBase> controller =
                Robolectric.buildActivity(LEDControlTabFragmentActivityBase.class, intent).setup();
        idle();
        return controller;
    }

    /** Clicks the tab and returns the screen that it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T openTab(LEDControlTabFragmentActivityBase activity, int tabId) {
        activity.findViewById(tabId).performClick();
        idle();
        // The cast is unchecked: T is whatever the caller assigns the result to, so a screen of
        // the wrong type fails at the caller with a ClassCastException.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.activity_led_control_container);
    }

    static void idle() {
        // Runs every task already due on the main looper; delayed tasks stay queued until a test
        // moves the clock on, as CoolWhiteFragmentTest does with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y) in the view and lifted there. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and one place, so the view sees a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
