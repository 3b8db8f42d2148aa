package com.tencent.ysdk.shell.framework.request;

import android.net.Uri;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

import org.json.JSONException;

import java.net.HttpURLConnection;

/**
 * One call to the SDK's server, run by YSDKServer: GET getUrl(), or POST data when it is set. By
 * default a 200 answer with a JSON body goes to onRequestSuccess and anything else to
 * onRequestFailure; mHttpResponseHandler may be replaced to get the raw answer instead.
 */
public abstract class HttpRequest {
    private final String mPath;
    /** The POST body; null means GET. */
    public byte[] data;
    /** Adds the device id to getBaseParams. */
    protected boolean reportIMEI = false;

    /**
     * Called on YSDKServer's worker thread, so onRequestSuccess and onRequestFailure run there
     * too.
     */
    public HTTPRequestHandler mHttpResponseHandler = new HTTPRequestHandler() {
        @Override
        public void onSuccess(int statusCode, String response) {
            // Any other status, even another 2xx such as 204, is a failure, and the body goes on
            // as content.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                onRequestFailure(statusCode, response);
                return;
            }
            SafeJSONObject json;
            try {
                json = new SafeJSONObject(response);
            } catch (JSONException e) {
                // A 200 whose body is not JSON fails with statusCode 200, e.g. body "ok" gives
                // onRequestFailure(200, "ok").
                onRequestFailure(statusCode, response);
                return;
            }
            onRequestSuccess(statusCode, json);
        }

        @Override
        public void onFailure(int statusCode, String error) {
            onRequestFailure(statusCode, error);
        }
    };

    public HttpRequest(String path) {
        mPath = path;
    }

    /** The full URL; "" when it cannot be built (the request then fails). */
    protected abstract String getUrl();

    /**
     * Reached only for a 200 with a JSON body, unless mHttpResponseHandler is replaced.
     */
    protected abstract void onRequestSuccess(int statusCode, SafeJSONObject json);

    protected abstract void onRequestFailure(int statusCode, String content);

    /** The server's domain followed by this request's path. */
    protected String getBaseUrl() {
        return YSDKSystem.getInstance().getDomain() + mPath;
    }

    /** The parameters every request carries, starting with "&". */
    protected String getBaseParams(ePlatform platform, String openId) throws Exception {
        YSDKSystem system = YSDKSystem.getInstance();
        // Any platform other than WX uses the QQ app id.
        String appId = platform == ePlatform.WX ? system.getWXAppId() : system.getQQAppId();
        StringBuilder sb = new StringBuilder();
        // Each value is URL-encoded. The leading & means the result follows a query already
        // started, e.g. getBaseUrl() + "?a=1" + this.
        sb.append("&appid=").append(YSDKURLUtils.getUrlEncodeValue(appId));
        sb.append("&openid=").append(YSDKURLUtils.getUrlEncodeValue(openId));
        sb.append("&version=").append(YSDKURLUtils.getUrlEncodeValue(system.getVersion()));
        if (reportIMEI) {
            sb.append("&qimei=").append(YSDKURLUtils.getUrlEncodeValue(DeviceUtils.getQImei()));
        }
        return sb.toString();
    }

    /** The host this request is meant for. */
    public String getOriginHostName() {
        // Calls getUrl() again; YSDKServer logs this before connecting, so getUrl() runs twice per
        // request and should give the same URL both times.
        return Uri.parse(getUrl()).getHost();
    }

    /** Called before the request is sent. */
    public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {
        // YSDKServer calls this before any POST body is written, while headers can still be set.
        // An override that skips super drops these two.
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
    }
}
