/*
 * Parses a JSON string literal back to text: "\"a\"" gives a.
 */
package com.zalvitro.androidreader.utils;

import com.google.gson.JsonParser;

public class JsonCodec {

    public static String decode(String text) {
        return JsonParser.parseString(text).getAsString();
    }
}
