/*
 * Reads content/config.json from the assets once, as a flat map of string keys to string values.
 * It answers lookups, boolean flags and a JSON dump from that map, and shares load with
 * NativeStrings.
 */
package com.zalvitro.androidreader.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvitro.androidreader.Reader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class AppConfig {

    private static Map<String, String> config;

    // null for a key missing from content/config.json
    public static String getString(String key) {
        return config().get(key);
    }

    // the whole config, for the menu page
    public static String toJson() {
        return new Gson().toJson(config());
    }

    private static Map<String, String> config() {
        // The first use loads the file; later calls reuse the map until the field is cleared,
        // which DialogsTest does through reflection.
        if (config == null) config = load("content/config.json");
        return config;
    }

    public static boolean getBoolean(String key) {
        // A missing key gives null, which parses as false; only "true", in any letter case, is
        // true.
        return Boolean.parseBoolean(getString(key));
    }

    static Map<String, String> load(String path) {
        try (InputStreamReader in = new InputStreamReader(Reader.getInstance().getAssets().open(path), "UTF-8")) {
            return new Gson().fromJson(in, new TypeToken<Map<String, String>>() {}.getType());
        } catch (IOException e) {
            // A missing or unreadable asset stops with an unchecked exception that keeps the
            // cause.
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }
}
