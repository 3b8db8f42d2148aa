package com.tencent.ysdk.shell.framework.request;

/** Receives the typed response a request builds, once, on the thread that ran the request. */
public interface HttpResponseHandler<T> {
    /**
     * With YSDKServer that is a worker thread; move to the UI thread before touching views.
     */
    void onResponse(T response);
}
