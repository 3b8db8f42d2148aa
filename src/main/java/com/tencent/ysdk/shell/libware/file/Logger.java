/*
 * Each level's one-argument form passes the default tag to its tagged form, and debug forwards to
 * d, so every call ends in exactly one Log call.
 */
package com.tencent.ysdk.shell.libware.file;

import android.util.Log;

/**
 * Static logging facade over android.util.Log; the one-argument forms use the SDK's default tag.
 */
public class Logger {

    private static final String DEFAULT_TAG = "YSDK";

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        // The throwable is passed on as well, so Log appends its stack trace.
        Log.e(tag, String.valueOf(t), t);
    }
}
