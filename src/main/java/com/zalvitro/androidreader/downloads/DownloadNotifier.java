/*
 * Singleton whose init keeps the application context of the one given, so it outlives any activity
 * passed in.
 */
package com.zalvitro.androidreader.downloads;

import android.content.Context;

public enum DownloadNotifier {
    INSTANCE;

    private Context context; // to post notifications with

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }
}
