/*
 * Percent-encodes text as UTF-8 for use in a URL component.
 */
package com.zalvitro.androidreader.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlCodec {

    // like JS encodeURIComponent
    public static String encode(String text) {
        try {
            // URLEncoder writes form encoding, so spaces become "+" and the characters !'()~ are
            // escaped; the replacements undo that. For example, "a b!" gives "a%20b!".
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("%21", "!")
                    .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this branch is not reached.
            throw new IllegalStateException(e);
        }
    }
}
