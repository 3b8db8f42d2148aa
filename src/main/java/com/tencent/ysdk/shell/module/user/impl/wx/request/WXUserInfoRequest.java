/*
 * Asks for WeChat profile data for a known open id and access token, and delivers the result as a
 * WXUserInfoResponse. Parsing that response also stores the profile locally. The URL carries only
 * the encoded access token, followed by the shared parameters built for the open id.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

public class WXUserInfoRequest extends HttpRequest{
    private static final String PATH = "/relation/wx_userinfo";
    private static final String PARAM_ACCESS_TOKEN = "atk";
    
    private String mAccessToken = "";
    private String mOpenId = "";

    public WXUserInfoRequest(String openId, String accessToken, HttpResponseHandler<WXUserInfoResponse> responseHandler) {
        super(PATH);

        mOpenId = openId;
        mAccessToken = accessToken;
        mResponseHandler = responseHandler;
    }

    @Override
    protected String getUrl() {
        String urlParams = "";
        try {
            // If the shared parameters cannot be built, the method returns an empty string rather
            // than a URL that lacks them.
            urlParams = this.getBaseParams(ePlatform.WX, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        // The access token is the only request-specific parameter. The shared parameters are
        // appended right after it, with no separator added here.
        return getBaseUrl()+"?"+ PARAM_ACCESS_TOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mAccessToken) + urlParams;
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        // Both outcomes produce the same response type. onResponse is skipped only when no handler
        // was given.
        WXUserInfoResponse response = new WXUserInfoResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorMsg) {
        WXUserInfoResponse response = new WXUserInfoResponse();
        response.parseFailureResponse(statusCode, errorMsg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    /**
     * Declared last but assigned in the constructor. When it is null, parsed results are dropped.
     */
    private HttpResponseHandler<WXUserInfoResponse> mResponseHandler;
}
