/*
 * Sends debug lines to Android's log under the caller's tag, and errors under one fixed app tag.
 */
package com.Welrerio.LEDBluetoothV2.Common;

import android.util.Log;

public class AppLog {
    private static final String TAG = "LEDBluetooth";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
