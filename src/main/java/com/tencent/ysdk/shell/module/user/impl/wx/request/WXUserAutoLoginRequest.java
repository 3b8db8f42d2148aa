/*
 * Builds the request for a WeChat login that reuses tokens the caller already holds, and turns the
 * server's reply into a WXUserLoginResponse for the caller's handler. The constructor stores the
 * open id, tokens, registration channel, check flag and login type, and reads the anti-addiction
 * config switch once. getUrl combines these with the channel, offer id and platform values, which
 * it reads from YSDKSystem and UserApi when the URL is built. The visitor switch stays -1 unless
 * setVisitorSwitch is called before getUrl runs. Success and failure each end in one handler call
 * with a parsed response.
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

public class WXUserAutoLoginRequest extends HttpRequest {
    private static final String PATH = "/auth/wx_verify_login";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_ACCESS_TOKEN = "atk";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_REFRESH_TOKEN = "rtk";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_CHECK_TOKEN = "isCheckATK";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    public static final String PARAM_PLATFORM_PF = "platform";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";

    private String mAccessToken = "";
    private String mRefreshToken = "";
    private String mOpenId = "";
    private String mRegChannel = "";
    /**
     * Both start at -1, but the constructor always overwrites them with the caller's values.
     */
    private int mCheckTokenFlag = -1;
    private int mLoginType = -1;
    private int mHopeSwitch;
    private int mVisitorSwitch = -1;

    private HttpResponseHandler<WXUserLoginResponse> mResponseHandler;

    public WXUserAutoLoginRequest(int loginType, String openId, String accessToken, String refreshToken,
                                  String regChannel, int checkTokenFlag, HttpResponseHandler<WXUserLoginResponse> responseHandler) {
        super(PATH);

        mOpenId = openId;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mResponseHandler = responseHandler;
        mCheckTokenFlag = checkTokenFlag;
        mRegChannel = regChannel;
        this.reportIMEI = true;
        mLoginType = loginType;
        // This runs once, so a later config change does not affect this request. It gives 1 when
        // the switch is on and 0 otherwise, with false passed as the fallback.
        mHopeSwitch = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0;
    }

    @Override
    protected String getUrl() {
        YSDKSystem ysdkInstance = YSDKSystem.getInstance();
        StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("?");
        // Every string value is passed through the URL encoder. The two int flags below are
        // appended as plain numbers.
        paramBuilder.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(ysdkInstance.getChannelId()));
        paramBuilder.append("&").append(PARAM_ACCESS_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
        paramBuilder.append("&").append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        paramBuilder.append("&").append(PARAM_REFRESH_TOKEN).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRefreshToken));
        paramBuilder.append("&").append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));
        paramBuilder.append("&").append(PARAM_CHECK_TOKEN).append("=").append(mCheckTokenFlag);
        paramBuilder.append("&").append(PARAM_LOGIN_TYPE).append("=").append(mLoginType);

        // Joins the start platform's string and the WeChat platform string with an underscore, so
        // "x" and "y" give "x_y". The result is encoded before it is appended.
        String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.WX.platformStr();
        Logger.d("final platform:" + platform);
        paramBuilder.append("&").append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));
        paramBuilder.append("&").append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));

        // 游客账号创建开关
        paramBuilder.append("&").append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

        String urlParams = "";
        try {
            // The open id is passed so the shared parameters can carry it. Any exception makes
            // getUrl return an empty string instead of a partial URL.
            urlParams = this.getBaseParams(ePlatform.WX, mOpenId);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }

        // The shared parameters are appended straight after the request-specific ones; this method
        // adds no separator between them.
        return getBaseUrl() + paramBuilder.append(urlParams).toString();
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        // The reply is parsed even when no handler was given; the null check only skips delivery.
        WXUserLoginResponse response = new WXUserLoginResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorMsg) {
        // Failures are wrapped in the same response type, so the handler gets one callback for
        // both outcomes and must inspect the response to tell them apart.
        WXUserLoginResponse response = new WXUserLoginResponse();
        response.parseFailureResponse(statusCode, errorMsg);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    /**
     *  游客账号创建开关
     */
    public void setVisitorSwitch(int visitorSwitch) {
        // Only affects requests whose URL has not been built yet, because getUrl reads the field
        // at build time.
        mVisitorSwitch = visitorSwitch;
    }
}
