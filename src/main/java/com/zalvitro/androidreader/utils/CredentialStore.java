/*
 * Reads saved sign-in details from the private "credentials" preferences. These are the current
 * account name, then that account's values under keys such as "a.username" and "a.password". Any
 * missing value gives null.
 */
package com.zalvitro.androidreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CredentialStore {

    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getCurrentAccount() {
        return prefs.getString("currentAccount", null);
    }

    public String getUsername(String account) {
        return prefs.getString(account + ".username", null);
    }

    public String getPassword(String account) {
        return prefs.getString(account + ".password", null);
    }
}
