package com.tencent.qqdownloader.pay.utils;

import android.util.Log;

import com.tencent.qqdownloader.pay.core.AuthStore;

/** Log of the authorisation library; quiet unless setDebug(true). */
public class Logger2 {
    public static void log(String tag, String msg) {
        if (AuthStore.isDebugMode()) {
            // The flag is checked per call, so setDebug() takes effect at once. For example, tag
            // "net" logs as "QQDownloaderPay.net".
            Log.d("QQDownloaderPay." + tag, msg);
        }
    }
}
