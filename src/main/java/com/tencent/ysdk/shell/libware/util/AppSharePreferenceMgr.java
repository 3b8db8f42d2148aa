/*
 * Stores strings in one private preferences file, reopened by name through YSDKSystem's
 * application context on every call, so that context must be set before any use.
 */
package com.tencent.ysdk.shell.libware.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/** The SDK's own preferences file. */
public class AppSharePreferenceMgr {

    private static final String FILE_NAME = "ysdk_share_preference";

    private static SharedPreferences getPreferences() {
        return YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right afterwards sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    /** Read back by YSDKSystem.init() for key_debug_http_domain. */
    public static String get(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
