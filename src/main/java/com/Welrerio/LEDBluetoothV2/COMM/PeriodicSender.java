/*
 * Subclasses supply onSend; start begins a self-repeating tick on the main looper and stop ends
 * it.
 */
package com.Welrerio.LEDBluetoothV2.COMM;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends the newest posted command once every period, on the main thread, so a control moved fast
 * sends at most one command a period. Each posted command is sent `repeat` times.
 */
public abstract class PeriodicSender {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private byte[] command;
    private int periodMs;
    private int repeat;
    private int timesLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (timesLeft > 0) {
                timesLeft--;
                onSend(command);
            }
            // Reposts itself every period even with nothing to send, so the loop only ends at
            // stop.
            handler.postDelayed(this, periodMs);
        }
    };

    public abstract void onSend(byte[] command);

    public void post(byte[] command) {
        this.command = command;
        // Copies repeat, so post must follow start: before start, repeat is 0 and nothing is sent.
        timesLeft = repeat;
    }

    public void start(int periodMs, int repeat) {
        this.periodMs = periodMs;
        this.repeat = repeat;
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
