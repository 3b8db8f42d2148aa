/*
 * Builds query strings: one method encodes a single value, the other joins already-encoded params
 * onto a URL.
 */
package com.tencent.ysdk.shell.libware.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class YSDKURLUtils {

    /** URL-encodes one query value as UTF-8; null gives "". */
    public static String getUrlEncodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Uses form encoding, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** Appends already-encoded "k=v&k=v" params to url with "?" or "&". */
    public static String merge(String url, String params) {
        if (YSDKTextUtils.ckIsEmpty(params)) {
            return url;
        }
        if (!url.contains("?")) {
            return url + "?" + params;
        }
        // "/p?x=1" plus "a=1" gives "/p?x=1&a=1"; a URL that already ends in ? or & takes the
        // params unchanged.
        return url.endsWith("?") || url.endsWith("&") ? url + params : url + "&" + params;
    }
}
