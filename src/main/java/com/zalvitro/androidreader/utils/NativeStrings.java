/*
 * Looks up UI strings from content/strings.json, loaded through AppConfig.load on first use;
 * unknown keys give null.
 */
package com.zalvitro.androidreader.utils;

import java.util.Map;

public class NativeStrings {

    private static Map<String, String> strings;

    public static String get(String key) {
        if (strings == null) strings = AppConfig.load("content/strings.json");
        return strings.get(key);
    }
}
