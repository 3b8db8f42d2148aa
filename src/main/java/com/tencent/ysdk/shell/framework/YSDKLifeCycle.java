/*
 * Tracks stats sessions. startSession makes a random UUID and a millisecond start time, and first
 * reads the id that the previous start stored in shared preferences. It then stores the new id so
 * the next start reports it as the last one. Before startSession runs, all three getters return
 * empty strings.
 */
package com.tencent.ysdk.shell.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Session ids for stats: a new session each start; the previous one is remembered across runs.
 */
public class YSDKLifeCycle {
    private static final String PREF_NAME = "ysdk_lifecycle";
    private static final String KEY_LAST_SESSION_ID = "last_session_id";

    private static String sSessionId = "";
    private static String sLastSessionId = "";
    private static String sSessionStartTime = "";

    public static void startSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        sLastSessionId = sp.getString(KEY_LAST_SESSION_ID, "");
        sSessionId = UUID.randomUUID().toString();
        sSessionStartTime = String.valueOf(System.currentTimeMillis());
        // The read above must come before this write, or the last id would be overwritten by the
        // current one. apply persists asynchronously.
        sp.edit().putString(KEY_LAST_SESSION_ID, sSessionId).apply();
    }

    public static String getSessionId() {
        return sSessionId;
    }

    public static String getLastSessionId() {
        return sLastSessionId;
    }

    public static String getSessionStartTime() {
        return sSessionStartTime;
    }
}
