/*
 * Runs each HttpRequest on a thread from YSDKThreadManager. It opens a connection to
 * request.getUrl(), writes data as a POST body when it is set, and reads the body. Each run ends
 * in one call on request.mHttpResponseHandler: onSuccess with the status and body for any HTTP
 * answer, or onFailure(-1, exception text) when any step throws.
 */
package com.tencent.ysdk.shell.framework.request;

import com.tencent.tmassistantbase.util.StreamUtil;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Runs requests on a background thread and hands each answer to the request's handler there. */
public class YSDKServer {
    private static final String TAG = "YSDK_REQUEST";
    /**
     * Used for both connecting and reading, so a stalled request fails after 15 s in either phase.
     */
    private static final int TIMEOUT_MS = 15000;
    private static final YSDKServer instance = new YSDKServer();

    public static YSDKServer getInstance() {
        return instance;
    }

    public void doRequest(final HttpRequest request) {
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    private void execute(HttpRequest request) {
        int statusCode;
        String body;
        HttpURLConnection connection = null;
        try {
            // An empty or malformed URL makes new URL throw MalformedURLException, which ends in
            // onFailure(-1, ...).
            String url = request.getUrl();
            Logger.d(TAG, request.getOriginHostName() + ": " + url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            request.setURLConnectionCustomParam(connection);
            // Only non-null data switches to POST, and setDoOutput has to come before
            // getOutputStream.
            if (request.data != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.data);
                out.close();
            }
            statusCode = connection.getResponseCode();
            // getInputStream throws on 4xx and 5xx, so their bodies come from getErrorStream,
            // which may be null; null gives an empty body.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : read(in);
        } catch (Exception e) {
            Logger.e(TAG, e);
            request.mHttpResponseHandler.onFailure(-1, String.valueOf(e));
            return;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Outside the try, so an exception thrown by the handler is not turned into a second,
        // onFailure call.
        request.mHttpResponseHandler.onSuccess(statusCode, body);
    }

    private static String read(InputStream in) throws IOException {
        byte[] body = StreamUtil.readAll(in);
        in.close();
        // Always decoded as UTF-8, whatever charset the server declares.
        return new String(body, "UTF-8");
    }
}
