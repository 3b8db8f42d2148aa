/*
 * Keeps the openId and sign from the store app in a private preferences file, and computes the
 * sign this app expects for an openId. The computed sign is an MD5 over the openId, the package
 * name and the package's signing certificates, so it can be compared with the stored one. A
 * process-wide debug flag also lives here and decides whether Logger2 writes anything.
 */
package com.tencent.qqdownloader.pay.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.tencent.ysdk.shell.libware.encrypt.MD5;

/** The openId and sign the store app handed over, kept in this app's private preferences. */
public class AuthStore {
    private static final String PREFS_NAME = "qqdownloader_pay_auth";
    private static final String KEY_OPEN_ID = "open_id";
    private static final String KEY_SIGN = "sign";
    /**
     * Static, so one value for the whole process; Logger2 reads it on every log call.
     */
    private static boolean debugMode = false;

    /**
     * Gives null instead of throwing when the package is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Loads the preferences file off the UI thread before the first auth(). */
    public static void preload(Context context) {
        prefs(context).getAll();
    }

    public static String getOpenId(Context context) {
        // Gives "" when nothing has been saved yet.
        return prefs(context).getString(KEY_OPEN_ID, "");
    }

    public static void saveOpenId(Context context, String openId) {
        // commit() writes synchronously and its boolean result is ignored.
        prefs(context).edit().putString(KEY_OPEN_ID, openId).commit();
    }

    public static String getStoredSign(Context context) {
        return prefs(context).getString(KEY_SIGN, "");
    }

    public static void saveSign(Context context, String sign) {
        prefs(context).edit().putString(KEY_SIGN, sign).commit();
    }

    /** The sign the store app gives for this openId: MD5 of the openId, this package and its signatures. */
    public static String computeSign(Context context, String openId) {
        // An empty openId gives "", the same value getStoredSign gives when nothing is stored.
        if (TextUtils.isEmpty(openId)) {
            return "";
        }
        // For openId "abc" in package "com.x.game" with one certificate "30a1", the input is
        // "abc|com.x.game|30a1", and the MD5 of that string is the sign.
        StringBuilder sb = new StringBuilder(openId).append('|').append(context.getPackageName());
        PackageInfo own = getPackageInfo(context, context.getPackageName(), PackageManager.GET_SIGNATURES);
        // If the lookup fails, the sign covers only the openId and the package name.
        if (own != null && own.signatures != null) {
            for (Signature signature : own.signatures) {
                sb.append('|').append(signature.toCharsString());
            }
        }
        return MD5.toMD5(sb.toString());
    }

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
