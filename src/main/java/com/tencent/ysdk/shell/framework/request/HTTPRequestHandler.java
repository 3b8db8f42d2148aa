package com.tencent.ysdk.shell.framework.request;

/**
 * Raw answer of one request: onSuccess gets every HTTP answer (any status) with its body text,
 * onFailure a request that got no answer (statusCode -1).
 */
public class HTTPRequestHandler {
    /**
     * A 404 or 500 comes here too, with its error body or "".
     */
    public void onSuccess(int statusCode, String response) {
    }

    public void onFailure(int statusCode, String error) {
    }
}
