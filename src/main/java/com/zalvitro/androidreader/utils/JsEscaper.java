/*
 * Turns text into a JavaScript string literal through Gson: a"b becomes "a\"b".
 */
package com.zalvitro.androidreader.utils;

import com.google.gson.Gson;

public class JsEscaper {

    // a quoted JS string literal (JSON escapes, incl. U+2028/9); null gives null
    public static String escape(String text) {
        return new Gson().toJson(text);
    }
}
