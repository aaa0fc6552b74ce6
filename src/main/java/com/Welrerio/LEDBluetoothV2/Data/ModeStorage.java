/*
 * Reads and writes all custom modes as one JSON array under a single key. Every save or delete
 * loads the whole list, changes it and writes it back. The uniId string is what identifies a mode
 * across these calls.
 */
package com.Welrerio.LEDBluetoothV2.Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.Welrerio.LEDBluetoothV2.Common.AppLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** Keeps the custom modes as one JSON text in SharedPreferences. */
public class ModeStorage {
    private static final String KEY = "modes";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("CustomModes", Context.MODE_PRIVATE);
    }

    public static ArrayList<LightMode> loadCustomModes(Context context) {
        ArrayList<LightMode> modes = new ArrayList<>();
        try {
            // A missing key reads as "[]", so a fresh install gives an empty list.
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject mode = array.getJSONObject(i);
                JSONArray colors = mode.getJSONArray("colors");
                ArrayList<ModeStep> steps = new ArrayList<>();
                for (int n = 0; n < colors.length(); n++) {
                    // Each entry holds uniId, name, speed, form and colors, with colors an array
                    // of ints, one per step in order.
                    steps.add(new ModeStep(colors.getInt(n)));
                }
                modes.add(new LightMode(mode.getString("uniId"), mode.getString("name"),
                        mode.getInt("speed"), mode.getInt("form"), steps));
            }
        } catch (JSONException e) {
            // Modes read before the bad entry are still returned; the entries from there on are
            // left out of this result.
            AppLog.error("custom modes unreadable: " + e.getMessage());
        }
        return modes;
    }

    /** Adds the mode, or replaces the one with its uniId. */
    public static void saveCustomMode(Context context, LightMode mode) {
        ArrayList<LightMode> modes = loadCustomModes(context);
        int at = indexOf(modes, mode.getUniId());
        if (at < 0) {
            modes.add(mode);
        } else {
            modes.set(at, mode);
        }
        write(context, modes);
    }

    public static void deleteCustomMode(Context context, String uniId) {
        ArrayList<LightMode> modes = loadCustomModes(context);
        int at = indexOf(modes, uniId);
        // An unknown uniId leaves the list unchanged, but it is still written back.
        if (at >= 0) modes.remove(at);
        write(context, modes);
    }

    private static int indexOf(ArrayList<LightMode> modes, String uniId) {
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getUniId().equals(uniId)) return i;
        }
        // -1 tells saveCustomMode to append and deleteCustomMode to remove nothing.
        return -1;
    }

    private static void write(Context context, ArrayList<LightMode> modes) {
        JSONArray array = new JSONArray();
        try {
            for (LightMode mode : modes) {
                JSONArray colors = new JSONArray();
                // Steps are read from 1 until getStep gives null, keeping their order in the
                // colors array.
                for (int n = 1; mode.getStep(n) != null; n++) {
                    colors.put(mode.getStep(n).getColor());
                }
                array.put(new JSONObject().put("uniId", mode.getUniId()).put("name", mode.getName())
                        .put("speed", mode.getSpeed()).put("form", mode.getForm()).put("colors", colors));
            }
        } catch (JSONException e) {
            // Rethrown as an unchecked exception, so callers need no catch.
            throw new IllegalStateException(e);
        }
        // apply stores in the background; a load right after already sees the new text.
        prefs(context).edit().putString(KEY, array.toString()).apply();
    }
}
