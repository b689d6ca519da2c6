/*
 * Thin wrapper over the default shared preferences. Booleans are written with apply, and
 * getEditionDownloadChoice hands out a view on the same store.
 */
package com.zalvitro.androidreader.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// The default store, which the settings screen writes too
public class AppPreferences {
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public EditionDownloadChoice getEditionDownloadChoice() {
        // Creates a new object on each call and caches nothing, so every read goes to the store.
        return new EditionDownloadChoice(prefs);
    }
}
