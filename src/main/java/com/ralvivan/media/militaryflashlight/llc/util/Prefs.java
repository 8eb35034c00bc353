/*
 * Reads and writes app settings in one private SharedPreferences file. The handle lives in a
 * static field that the first constructor call opens and every later instance shares, so
 * getInstance creates only a light wrapper after that. Getters return a fallback value when no
 * handle is set.
 */
package com.ralvivan.media.militaryflashlight.llc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    public static SharedPreferences preferences;

    private Prefs(Context context) {
        // Only the first context is used to open the file; later contexts passed to getInstance
        // are ignored.
        if (preferences == null) {
            preferences = context.getSharedPreferences("led_flashlight", Context.MODE_PRIVATE);
        }
    }

    public static Prefs getInstance(Context context) {
        return new Prefs(context);
    }

    public int getInt(String key) {
        if (preferences == null) {
            return -1;
        } else {
            // -1 is the value returned for a missing key, so callers can't tell a stored -1 from
            // no value.
            return preferences.getInt(key, -1);
        }
    }

    public int getInt(String key, int defaultValue) {
        if (preferences == null) {
            return defaultValue;
        } else {
            return preferences.getInt(key, defaultValue);
        }
    }

    public void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, though the new value is visible to later reads
        // right away.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        if (preferences == null) {
            return false;
        }
        // touch sound is on by default, every other flag is off
        return preferences.getBoolean(key,
                "key_enable_touch_sound".equalsIgnoreCase(key));
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(key, defaultValue);
    }

}
