/*
 * Holds one process-wide IQQDownloaderApi and forwards each incoming Intent to it; dispatchIntent
 * does nothing until setApi has registered an implementation, which
 * QQDownloaderApiFactory.createApi does.
 */
package com.tencent.qqdownloader.pay.api;

import android.content.Intent;

public class ApiHolder {

    private static Object lock = new Object();

    public static ApiHolder instance;

    private IQQDownloaderApi api = null;

    private ApiHolder(){

    }

    public static ApiHolder getInstance(){
        if(instance==null){
            synchronized (lock){
                instance = new ApiHolder();
            }
        }
        return instance;
    }

    public void dispatchIntent(Intent intent){
        if(api!=null){
            api.handler(intent);
        }
    }

    public void setApi(IQQDownloaderApi api) {
        this.api = api;
    }
}
