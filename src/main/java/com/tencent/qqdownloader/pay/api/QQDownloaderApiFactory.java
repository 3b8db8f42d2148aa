/*
 * Builds a DownloaderApiImpl for an Activity and registers it with ApiHolder so that dispatched
 * Intents reach it. It then starts AuthStore preloading on the background executor with the
 * application context and returns the instance at once.
 */
package com.tencent.qqdownloader.pay.api;

import android.app.Activity;

import com.tencent.qqdownloader.pay.core.AuthStore;
import com.tencent.qqdownloader.pay.core.TaskExecutor;

public class QQDownloaderApiFactory {
    public static IQQDownloaderApi createApi(final Activity activity) {
        DownloaderApiImpl api = new DownloaderApiImpl(activity);
        ApiHolder.getInstance().setApi(api);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AuthStore.preload(activity.getApplicationContext());
            }
        });
        return api;
    }
}
