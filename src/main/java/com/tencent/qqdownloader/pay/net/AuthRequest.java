/*
 * Builds a signed, form-encoded POST and sends it to the authorisation server, reporting the
 * outcome through a callback. RequestBuilder collects URL-encoded pairs in the order they are
 * added, starting with pkg. build() signs the collected text with the auth key, and that order is
 * part of the signature. execute() reads the URL, posts the body, and parses the reply as JSON. It
 * calls exactly one of onSuccess or onError.
 */
package com.tencent.qqdownloader.pay.net;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqdownloader.pay.utils.Logger2;
import com.tencent.tmassistantbase.util.StreamUtil;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the authorisation server for a token. The server's URL is a setting, the system property
 * qqdownloader.auth.url; without it the request fails. The form body carries the params, the
 * caller's package, timestamp, key version and sig = MD5(body so far + authKey). execute() runs on
 * the calling thread.
 */
public class AuthRequest {
    public static final String URL_SETTING = "qqdownloader.auth.url";
    public static final int ERROR_NETWORK = -100;
    /**
     * TokenResult also uses this as the code when a reply has no ret.
     */
    public static final int ERROR_RESPONSE = -101;

    public interface ResponseCallback {
        void onSuccess(JSONObject responseJson);

        void onError(int errorCode);
    }

    public static class RequestBuilder {
        private final StringBuilder body = new StringBuilder();
        /**
         * Stays "" unless set, in which case the sig is the MD5 of the form alone.
         */
        private String authKey = "";
        private ResponseCallback callback;

        public static RequestBuilder create(Context context) {
            // pkg is always the first pair, so every body starts with "pkg=".
            return new RequestBuilder().addParam("pkg", context.getPackageName());
        }

        public RequestBuilder addParam(String name, String value) {
            // A separator goes only between pairs, never before the first or after the last.
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(name)).append('=').append(encode(value));
            return this;
        }

        public RequestBuilder setTimestamp(String timestamp) {
            return addParam("timestamp", timestamp);
        }

        public RequestBuilder setAuthKey(String authKey) {
            this.authKey = authKey == null ? "" : authKey;
            return this;
        }

        public RequestBuilder setAuthKeyVersion(int authKeyVersion) {
            return addParam("keyVersion", String.valueOf(authKeyVersion));
        }

        public RequestBuilder setCallback(ResponseCallback callback) {
            this.callback = callback;
            return this;
        }

        public AuthRequest build() {
            String form = body.toString();
            // With package "com.x", timestamp "17" and key "k", the form is
            // "pkg=com.x&timestamp=17" and the body is that form plus "&sig=" plus the MD5 of
            // "pkg=com.x&timestamp=17k". Pairs added in another order give another sig.
            return new AuthRequest(form + "&sig=" + MD5.toMD5(form + authKey), callback);
        }

        private static String encode(String value) {
            try {
                // A null name or value is sent as an empty string.
                return URLEncoder.encode(value == null ? "" : value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported on the Java platform, so this is not expected to
                // happen.
                throw new IllegalStateException(e);
            }
        }
    }

    private final String body;
    private final ResponseCallback callback;

    private AuthRequest(String body, ResponseCallback callback) {
        this.body = body;
        this.callback = callback;
    }

    public void execute() {
        // Read on every call, so a changed property takes effect at the next execute().
        String url = System.getProperty(URL_SETTING);
        String answer = null;
        // Without a URL, answer stays null and the caller gets ERROR_NETWORK.
        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                // Any status other than 200 leaves answer null and is also reported as
                // ERROR_NETWORK.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    answer = readAll(connection.getInputStream());
                }
            } catch (IOException e) {
                // Written only in debug mode, through Logger2.
                Logger2.log("net", "auth request failed: " + e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        if (answer == null) {
            // The callback must have been set on the builder, because it is called without a null
            // check.
            callback.onError(ERROR_NETWORK);
            return;
        }
        JSONObject json;
        try {
            // A reply that is not a JSON object gives ERROR_RESPONSE.
            json = new JSONObject(answer);
        } catch (JSONException e) {
            callback.onError(ERROR_RESPONSE);
            return;
        }
        // The raw JSON is handed over unchecked; TokenResult decides whether it is a grant.
        callback.onSuccess(json);
    }

    private static String readAll(InputStream in) throws IOException {
        byte[] body = StreamUtil.readAll(in);
        in.close();
        return new String(body, "UTF-8");
    }
}
