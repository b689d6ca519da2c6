/*
 * Tracks which editions are downloaded by scanning numeric folders under files/downloads. refresh
 * does anything only between start and stop, and lookups answer from the last scan.
 */
package com.zalvitro.androidreader.downloads;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public enum DownloadManager {
    INSTANCE;

    private File root;
    private boolean started;
    /**
     * volatile and replaced whole by refresh, so readers on other threads see either the old map
     * or the new one, never a half-built one.
     */
    private volatile Map<Long, Download> downloads = new HashMap<>();

    public void init(Context context) {
        root = new File(context.getFilesDir(), "downloads");
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    // One folder per edition id
    public void refresh() {
        if (!started) return;
        Map<Long, Download> found = new HashMap<>();
        // Only directories named by digits count: "5" gives key 5, while "5a" or a plain file "7"
        // is skipped. A missing root makes listFiles return null, which leaves the map empty.
        File[] dirs = root.listFiles(f -> f.isDirectory() && f.getName().matches("\\d+"));
        if (dirs != null)
            for (File dir : dirs) found.put(Long.parseLong(dir.getName()), new Download(dir));
        downloads = found;
    }

    public boolean hasDownload(long editionId) {
        return downloads.containsKey(editionId);
    }

    public Download getDownload(long editionId) {
        return downloads.get(editionId);
    }
}
