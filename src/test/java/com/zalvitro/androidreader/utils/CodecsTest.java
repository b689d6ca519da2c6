package com.zalvitro.androidreader.utils;

import static org.junit.Assert.*;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CodecsTest {
    static final String TEXT = "say \"hi\" \\ it's\n\r\t</script> \u2028ü€😀";

    @Test
    public void escapeDecodeRoundTrip() {
        String js = JsEscaper.escape(TEXT);
        // Raw line terminators, U+2028 included, would end a JavaScript string literal, so none
        // may survive escaping.
        assertFalse(js.matches("(?s).*[\n\r\u2028].*"));
        assertEquals(TEXT, JsonCodec.decode(js));
    }

    @Test
    public void urlEncodeLikeJs() throws Exception {
        assertEquals("a%20b%2B%2F%3F%26%3D%25!'()*-_.~%C3%BC%E2%82%AC%F0%9F%98%80",
                UrlCodec.encode("a b+/?&=%!'()*-_.~ü€😀"));
        // + and space become %2B and %20, so URLDecoder, which reads + as a space, still returns
        // the original text.
        assertEquals(TEXT, URLDecoder.decode(UrlCodec.encode(TEXT), "UTF-8"));
    }

    @Test
    public void stateFilter() {
        HashSet<String> keys = new HashSet<>(Arrays.asList("state", "accessibility"));
        // Keys must match exactly, so stateX is dropped, a key with no value is kept, and the
        // fragment stays.
        assertEquals("p.html?state=s%20x&accessibility#top",
                StateFilter.filter("p.html?a=1&state=s%20x&stateX=2&accessibility&b=3#top", keys));
        assertEquals("p.html#x", StateFilter.filter("p.html?a=1#x", keys));
        assertEquals("p.html?state=", StateFilter.filter("p.html?state=", keys));
    }
}
