/*
 * Builds its URL from the base address, the encoded access token as atk, and the shared parameters
 * for platform and open id. The server's reply, or the failure, is then turned into exactly one
 * callback call.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

/**
 * Asks the server whether the user has registered a real name; the answer goes to the callback
 * (ret 0 when the query succeeded).
 */
public class QueryCertificationRequest extends HttpRequest {
    private static final String PATH = "/auth/ysdk_query_realname";
    private final ePlatform mPlatform;
    private final String mOpenId;
    private final String mAccessToken;
    private final QueryCertificationCallback mCallback;

    public QueryCertificationRequest(ePlatform platform, String openId, String accessToken, QueryCertificationCallback cb) {
        super(PATH);
        mPlatform = platform;
        mOpenId = openId;
        mAccessToken = accessToken;
        mCallback = cb;
    }

    @Override
    protected String getUrl() {
        // Any exception while building the URL is logged under the YSDK_DOCTOR tag, and an empty
        // URL is returned instead.
        try {
            return getBaseUrl() + "?atk=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken) + getBaseParams(mPlatform, mOpenId);
        } catch (Exception e) {
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject json) {
        if (mCallback != null) {
            // A missing ret reads as -1 and a missing msg as empty; only an is_certified of
            // exactly 1 counts as certified.
            mCallback.onResult(json.optInt("ret", -1), json.optInt("is_certified", 0) == 1, json.optString("msg", ""));
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String content) {
        if (mCallback != null) {
            // A failure is reported as ret -1, not certified, with the failure content as the
            // message.
            mCallback.onResult(-1, false, content);
        }
    }
}
