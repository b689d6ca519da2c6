/*
 * Saves and loads named strings as UTF-8 files in the app's private files directory; save replaces
 * any earlier content under the same name.
 */
package com.zalvitro.androidreader.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// files in the app's private storage; the data comes already encrypted by CacheCipher
public class EncryptedCache {

    private final Context context;

    public EncryptedCache(Context context) {
        this.context = context;
    }

    public void save(String data, String name) throws IOException {
        try (OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        }
    }

    /**
     * A name that was never saved throws FileNotFoundException, which is an IOException.
     */
    public String load(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = context.openFileInput(name)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        // Bytes are gathered first and decoded once, so a multi-byte character split across two
        // 8192-byte reads still decodes whole.
        return out.toString("UTF-8");
    }
}
