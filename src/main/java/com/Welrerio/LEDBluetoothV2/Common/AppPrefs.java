/*
 * Wraps one private SharedPreferences file behind a singleton; init must run before getInt or
 * putInt, whose prefs field is null until then.
 */
package com.Welrerio.LEDBluetoothV2.Common;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in SharedPreferences so that they outlive the app. */
public class AppPrefs {
    private static final AppPrefs instance = new AppPrefs();
    private SharedPreferences prefs;

    /** Called by the app's start with the application context. */
    public static void init(Context context) {
        instance.prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance() {
        return instance;
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        // apply writes to disk in the background, but the new value can be read back at once from
        // memory.
        prefs.edit().putInt(key, value).apply();
    }
}
