/*
 * Wraps a private SharedPreferences file chosen by name. put uses apply, which changes the
 * in-memory values at once and writes them to disk in the background.
 */
package com.welvavex.khbd360;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A small named record store; what is put stays across launches.
 */
public class Rms {

    private final SharedPreferences preferences;

    public Rms(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Null for a key never put. */
    public String get(String key) {
        return preferences.getString(key, null);
    }
}
