/*
 * Stores edition accesses per user in the private "downloadAccesses" preferences. init must run
 * before any update, because prefs is set only there. setAccess finds the current account's
 * username in CredentialStore, builds one Access, and merges it through updateAccesses, which
 * writes at once.
 */
package com.zalvitro.androidreader.downloads;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.Reader;
import com.zalvitro.androidreader.downloads.enums.AccessibilityType;
import com.zalvitro.androidreader.utils.CredentialStore;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

// Each user's edition accesses, one JSON object per username
public enum DownloadAccessManager {
    INSTANCE;

    private static final Type TYPE = new TypeToken<Map<Long, Access>>() {}.getType();
    private final Gson gson = new Gson();
    private SharedPreferences prefs;

    public void init(Context context) {
        prefs = context.getSharedPreferences("downloadAccesses", Context.MODE_PRIVATE);
    }

    // Accesses are written through on each change (purchase syncs may come while stopped): nothing to open or close
    public void start() {
    }

    public void stop() {
    }

    /**
     * Reads, merges and writes under the instance lock, so concurrent updates keep each other's
     * entries. A new entry replaces any stored one with the same id: stored {7} plus {12} gives
     * {7, 12}. A null username becomes the key "null".
     */
    public synchronized void updateAccesses(String username, Map<Long, Access> accesses) {
        String key = String.valueOf(username);
        Map<Long, Access> all = gson.fromJson(prefs.getString(key, "{}"), TYPE);
        all.putAll(accesses);
        prefs.edit().putString(key, gson.toJson(all, TYPE)).apply();
    }

    public void setAccess(String editionId, String accessibility, boolean userHasAccess) {
        CredentialStore store = Reader.getCredentialStore();
        long id = Long.parseLong(editionId);
        // Upper-casing with Locale.ROOT maps "free" to FREE; an unknown name or a non-numeric id
        // throws.
        updateAccesses(store.getUsername(store.getCurrentAccount()), Collections.singletonMap(id,
                Access.create(id, userHasAccess, AccessibilityType.valueOf(accessibility.toUpperCase(Locale.ROOT)))));
    }
}
