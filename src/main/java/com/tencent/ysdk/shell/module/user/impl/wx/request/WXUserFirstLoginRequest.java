/*
 * Sends a WeChat authorization code to the code-verification path and hands the parsed
 * WXUserLoginResponse to the caller's handler. The token-based login request passes its open id to
 * the shared parameters; this request passes an empty open id instead. The code, login type and
 * anti-addiction switch are fixed in the constructor. The channel, offer id and platform are read
 * when getUrl runs. Both outcomes reach the handler through a single onResponse call.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

public class WXUserFirstLoginRequest extends HttpRequest {
    private static final String PATH = "/auth/wx_verify_code";
    private static final String PARAM_WX_CODE = "code";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    public static final String PARAM_PLATFORM_PF = "platform";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private String mGrantType = "";
    private String mWXCode = "";
    private int mLoginType = -1;
    private int mHopeSwitch;
    private int mVisitorSwitch = -1;
    private HttpResponseHandler<WXUserLoginResponse> mResponseHandler;

    public WXUserFirstLoginRequest(String grantType, String wxCode, int loginType, HttpResponseHandler<WXUserLoginResponse> responseHandler) {
        super(PATH);

        mGrantType = grantType;
        mWXCode = wxCode;
        mResponseHandler = responseHandler;
        this.reportIMEI = true;
        mLoginType = loginType;
        // Read once at construction: 1 when the config switch is on, otherwise 0, with false
        // passed as the fallback.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ysdkInstance = YSDKSystem.getInstance();
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("?");
        // The channel id, code and offer id are appended as given. Only the platform and the
        // switch value go through the URL encoder.
        paramBuilder.append(PARAM_CHANNEL).append("=").append(ysdkInstance.getChannelId());
        paramBuilder.append("&").append(PARAM_WX_CODE).append("=").append(mWXCode);
        paramBuilder.append("&").append(PARAM_OFFERID).append("=").append(YSDKSystem.getInstance().getOfferId());
        paramBuilder.append("&").append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);
        // Uses the same format as the token login: the start platform string, an underscore, then
        // the WeChat platform string.
        String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.WX.platformStr();
        Logger.d("final platform:" + platform);
        paramBuilder.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));
        paramBuilder.append("&").append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));
        // Always -1 in this class, since nothing here changes it after the field initializer.
        paramBuilder.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(mVisitorSwitch);

        String urlParams = "";
        try {
            // An empty open id is passed to the shared parameters. If building them throws, the
            // method returns an empty string.
            urlParams = this.getBaseParams(ePlatform.WX, "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The shared parameters follow the request-specific ones directly, with no separator added
        // here.
        return getBaseUrl() + paramBuilder.append(urlParams).toString();
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        // A response is built and parsed even when the handler is null; only delivery is skipped.
        WXUserLoginResponse response = new WXUserLoginResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorMsg) {
        // Failures produce the same response type as successes, so the handler must check the
        // response to tell them apart.
        WXUserLoginResponse response = new WXUserLoginResponse();
        response.parseFailureResponse(statusCode, errorMsg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
