/*
 * Encrypts and decrypts text for the on-device cache. The AES key is derived on first use from a
 * random secret and salt kept in the private "cacheCipher" preferences, then held for the object's
 * life. Each encryption uses a new random IV placed in front of the ciphertext, and decrypt splits
 * that layout apart. Clearing those preferences makes a new key, so earlier output no longer
 * decrypts to its text.
 */
package com.zalvitro.androidreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

// AES/CBC, text = Base64(IV + ciphertext); key by PBKDF2 from a secret and salt made once per install
public class CacheCipher {

    private final SharedPreferences prefs;
    private SecretKeySpec key;

    public CacheCipher(Context context) {
        prefs = context.getSharedPreferences("cacheCipher", Context.MODE_PRIVATE);
    }

    public String encrypt(String text) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // A fresh IV per call means the same text encrypts differently each time.
        byte[] iv = random();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Copying the IV into an array sized for both puts it at bytes 0 to 15, with the
        // ciphertext after it. A 5-byte text pads to one 16-byte block, giving 32 bytes and 44
        // Base64 characters.
        byte[] out = Arrays.copyOf(iv, 16 + data.length);
        System.arraycopy(data, 0, out, 16, data.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] in;
        // Undecodable Base64 is treated as empty input. It then fails the length check below, so
        // every damaged input surfaces as BadPaddingException.
        try {
            in = Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            in = new byte[0];
        }
        if (in.length < 32) throw new BadPaddingException("Damaged data"); // IV + at least one block
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes are the IV; the rest is decrypted as ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /**
     * synchronized so that concurrent first calls derive one key and cannot store two different
     * secrets.
     */
    private synchronized SecretKeySpec key() throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (key == null) {
            String secret = prefs.getString("secret", null), salt = prefs.getString("salt", null);
            if (secret == null || salt == null) {
                secret = Base64.encodeToString(random(), Base64.NO_WRAP);
                salt = Base64.encodeToString(random(), Base64.NO_WRAP);
                // commit writes synchronously, so the secret is on disk before anything encrypted
                // under it can be stored.
                prefs.edit().putString("secret", secret).putString("salt", salt).commit();
            }
            // 10000 PBKDF2 iterations yielding 256 bits, so the cipher runs as AES-256.
            PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            key = new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), "AES");
        }
        return key;
    }

    private static byte[] random() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
