/*
 * Reads and sets how an edition opens, using the same preference key that the GeneralSettings list
 * writes.
 */
package com.zalvitro.androidreader.prefs;

import android.content.SharedPreferences;

// One string preference: "ask" (default), "download" or "live"
public class EditionDownloadChoice {
    public static final String KEY = "editionDownloadChoice";
    private final SharedPreferences prefs;

    EditionDownloadChoice(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean isAlwaysDownload() {
        // Any value other than "download", including a missing key, makes this false; with "ask"
        // both checks are false.
        return "download".equals(prefs.getString(KEY, "ask"));
    }

    public boolean isAlwaysOpenLive() {
        return "live".equals(prefs.getString(KEY, "ask"));
    }

    public void setAlwaysDownload() {
        prefs.edit().putString(KEY, "download").apply();
    }

    public void setAlwaysOpenLive() {
        prefs.edit().putString(KEY, "live").apply();
    }
}
