/*
 * Builds the GET address for a QQ user profile lookup and turns the server's reply into a
 * QQQueryUserInfoResponse that already holds the caller's openId. The URL puts the URL-encoded
 * access token under "openkey" first, then the shared base parameters for QQ and the open id. The
 * success and failure callbacks each build a fresh response, let it parse the status and body, and
 * pass it to the handler when one was given.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class QQQueryUserInfoRequest extends HttpRequest {
    private static final String PATH = "/relation/qq_userinfo";
    private static final String PARAM_ACCESSTOKEN = "openkey";
    private String mOpenId;
    private String mAccessToken;
    private HttpResponseHandler<QQQueryUserInfoResponse> mResponseHandler;

    public QQQueryUserInfoRequest(String openId, String accessToken,
                                  HttpResponseHandler<QQQueryUserInfoResponse> responseHandler) {
        super(PATH);
        mOpenId = openId;
        mAccessToken = accessToken;
        mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        // If getBaseParams throws, the method returns an empty URL rather than one without the
        // shared parameters.
        String params = "";
        try {
            params += getBaseParams(ePlatform.QQ, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR","获取URL通用参数异常");
            return "";
        }
        // Only the token is encoded here; params is appended exactly as getBaseParams returned it,
        // with no separator added in between.
        return getBaseUrl() + "?" + PARAM_ACCESSTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken) + params;
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject response) {
        QQQueryUserInfoResponse rsp = new QQQueryUserInfoResponse(mOpenId);
        rsp.parseSuccessResponse(statusCode, response);
        // A null handler is allowed, and the parsed response is then simply dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorResponse) {
        QQQueryUserInfoResponse rsp = new QQQueryUserInfoResponse(mOpenId);
        rsp.parseFailureResponse(statusCode, errorResponse);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }
}
