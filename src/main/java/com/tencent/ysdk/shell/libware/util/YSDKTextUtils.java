/*
 * String helpers that accept null: null and "" both count as empty, and null text gives null
 * bytes.
 */
package com.tencent.ysdk.shell.libware.util;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

public class YSDKTextUtils {

    public static boolean ckIsEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static byte[] getBytesUTF8(String str) {
        return str == null ? null : str.getBytes(StandardCharsets.UTF_8);
    }
}
