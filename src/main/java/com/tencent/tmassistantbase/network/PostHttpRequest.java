package com.tencent.tmassistantbase.network;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Owner of one POST at a time: holds the connection PostRequestTask opens, runs the task on a
 * background thread and receives its single onResponse.
 */
public abstract class PostHttpRequest {
    static final Integer RESULT = 0;
    /**
     * One thread is shared by all instances, so posts run one at a time in order, and a slow post
     * delays the rest.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Package-private so that PostRequestTask can set it.
     */
    HttpURLConnection connection;

    public Future<?> sendRequest(byte[] payload) {
        return EXECUTOR.submit(new PostRequestTask(this, payload));
    }

    /**
     * errorCode: 0 ok, 1 no connection, 602 timeout, 604 other, 700 bad URL, 701 bad answer;
     * response is null unless errorCode is 0.
     */
    protected abstract void onResponse(byte[] request, byte[] response, int errorCode);
}
