/*
 * Stores each slot's colour and brightness in a private SharedPreferences file, with the slot
 * number in the key; init must come before any get or set.
 */
package com.Welrerio.LEDBluetoothV2.Common;

import android.content.Context;
import android.content.SharedPreferences;

/** The colour and brightness of the RGB screen's slots 1-5, kept in SharedPreferences. */
public class ColorSlotStore {
    private static final ColorSlotStore instance = new ColorSlotStore();
    private SharedPreferences prefs;

    /** Called by the app's start with the application context. */
    public static void init(Context context) {
        instance.prefs = context.getSharedPreferences("ColorSlots", Context.MODE_PRIVATE);
    }

    public static ColorSlotStore getInstance() {
        return instance;
    }

    public int getColor(int slot, int def) {
        // Slot 3 reads the key "color3"; the slot is not range-checked, so any number makes its
        // own key.
        return prefs.getInt("color" + slot, def);
    }

    public void setColor(int slot, int color) {
        prefs.edit().putInt("color" + slot, color).apply();
    }

    public float getBrightness(int slot, float def) {
        // Brightness has its own keys, such as "brightness3", stored as floats.
        return prefs.getFloat("brightness" + slot, def);
    }

    public void setBrightness(int slot, float value) {
        prefs.edit().putFloat("brightness" + slot, value).apply();
    }
}
