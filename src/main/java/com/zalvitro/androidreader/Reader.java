/*
 * Builds the process-wide preferences, credential store, encrypted cache, cipher and settings
 * objects once in onCreate and hands them out through getters. Every getter returns null until
 * onCreate has run.
 */
package com.zalvitro.androidreader;

import android.app.Application;

import com.zalvitro.androidreader.prefs.AppPreferences;
import com.zalvitro.androidreader.settings.ExtraSettings;
import com.zalvitro.androidreader.settings.GeneralSettings;
import com.zalvitro.androidreader.utils.CacheCipher;
import com.zalvitro.androidreader.utils.CredentialStore;
import com.zalvitro.androidreader.utils.EncryptedCache;

public class Reader extends Application {

    /**
     * This is set in onCreate, which Android runs before any activity or service of the process is
     * created, so components can rely on it.
     */
    private static Reader instance;
    private static AppPreferences preferences;
    private static CredentialStore credentialStore;
    private static EncryptedCache encryptedCache;
    private static CacheCipher cipher;

    /**
     * Unlike the static stores above, these are instance fields and are reached through
     * getInstance().
     */
    private GeneralSettings generalSettings;
    private ExtraSettings extraSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = new AppPreferences(this);
        credentialStore = new CredentialStore(this);
        encryptedCache = new EncryptedCache(this);
        cipher = new CacheCipher(this);
        generalSettings = new GeneralSettings();
        extraSettings = new ExtraSettings();
    }

    public static Reader getInstance() {
        return instance;
    }

    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public ExtraSettings getExtraSettings() {
        return extraSettings;
    }

    public static AppPreferences getPreferences() {
        return preferences;
    }

    public static CredentialStore getCredentialStore() {
        return credentialStore;
    }

    public static EncryptedCache getEncryptedCache() {
        return encryptedCache;
    }

    public static CacheCipher getCipher() {
        return cipher;
    }
}
