/*
 * Builds the request for a scan-login code and wraps both outcomes in a WXUserScanForLoginResponse
 * for the caller's handler. The constructor only stores its arguments. getUrl builds the query
 * from openappid, the UTF-8 encoded scope and noncestr. It then appends the shared parameters
 * built with an empty open id.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.net.URLEncoder;

/**
 * Requests a scan-login code from /auth/wx_scan_code_login. The result is a
 * WXUserScanForLoginResponse.
 */
public class WXUserScanForLoginCodeRequest extends HttpRequest {
    private static final String PATH = "/auth/wx_scan_code_login";
    private static final String PARAM_WX_APPID = "appid";
    private static final String PARAM_OPEN_APPID= "openappid";
    private static final String PARAM_SCOPE = "scope";
    private static final String PARAM_NONCESTR = "noncestr";
    private static final String PARAM_TIME_STAMP = "timestamp";
    /**
     * These fields hold the constructor arguments as given until getUrl builds the query.
     */
    String appid;
    String openappid;
    String scope;
    String noncestr;
    String timestamp;

    public WXUserScanForLoginCodeRequest(String appid, String openappid, String scope, String noncestr,String timestamp, HttpResponseHandler<WXUserScanForLoginResponse> responseHandler) {
        super(PATH);
        this.appid=appid;
        this.openappid=openappid;
        this.scope=scope;
        this.noncestr=noncestr;
        this.timestamp=timestamp;
        mResponseHandler = responseHandler;
        this.reportIMEI=true;
    }


    @Override
    protected String getUrl() {
        // All steps sit in one try block. An encoding failure, a null scope passed to
        // URLEncoder.encode, or an error while building the shared parameters each make the method
        // return an empty string.
        try {
            StringBuilder paramBuilder = new StringBuilder();
            paramBuilder.append("?").append(PARAM_OPEN_APPID).append("=").append(openappid);
            // Only scope is encoded, with UTF-8 named explicitly. openappid and noncestr are
            // appended as given.
            paramBuilder.append("&").append(PARAM_SCOPE).append("=").append(URLEncoder.encode(scope,"UTF-8"));
            paramBuilder.append("&").append(PARAM_NONCESTR).append("=").append(noncestr);
            // This is logged before the shared parameters are added, so the log shows only the
            // request-specific part.
            Logger.d(paramBuilder.toString());
            String urlParams = this.getBaseParams(ePlatform.WX, "");
            return getBaseUrl() + paramBuilder.append(urlParams).toString();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        // The reply is parsed even without a handler; the null check only skips delivery.
        WXUserScanForLoginResponse response = new WXUserScanForLoginResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorMsg) {
        // Failures use the same response type, so the handler must inspect the response to tell
        // the two outcomes apart.
        WXUserScanForLoginResponse response = new WXUserScanForLoginResponse();
        response.parseFailureResponse(statusCode, errorMsg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    /**
     * Assigned in the constructor. When it is null, parsed responses are dropped.
     */
    private HttpResponseHandler<WXUserScanForLoginResponse> mResponseHandler;
}
