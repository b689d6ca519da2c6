/*
 * Keeps only the query parameters whose names are in keys, preserving their order and any
 * fragment.
 */
package com.zalvitro.androidreader.utils;

import java.util.Set;

public class StateFilter {

    public static String filter(String url, Set<String> keys) {
        int q = url.indexOf('?');
        if (q < 0) return url;
        int h = url.indexOf('#', q);
        if (h < 0) h = url.length();
        StringBuilder out = new StringBuilder(url.substring(0, q));
        char sep = '?';
        for (String param : url.substring(q + 1, h).split("&")) {
            // For example, "p?x=1&y=2&x=3#f" with keys {x} gives "p?x=1&x=3#f". If nothing is
            // kept, the "?" goes too.
            if (keys.contains(param.split("=", 2)[0])) {
                out.append(sep).append(param);
                sep = '&';
            }
        }
        return out.append(url.substring(h)).toString();
    }
}
