package com.tencent.qqdownloader.pay.api;

import android.content.Intent;

/** Copyright authorisation through the app-store app. */
public interface IQQDownloaderApi {
    /** Checks the licence; calls listener.onAuthSuceed() only when the server grants it. */
    void auth(AuthListener authListener);

    /** Takes the store app's reply (the Intent it started this app with). */
    void handler(Intent intent);

    /**
     * With true, Logger2 writes its messages to the Android log.
     */
    void setDebug(boolean isDebug);
}
