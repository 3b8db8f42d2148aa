/*
 * Builds the login verification request for a QQ sign-in and turns the reply into a
 * QQUserCheckResponse. getUrl joins the channel, offer id, access and pay tokens, registration
 * channel, two check flags, the login type, a combined platform string, the anti-addiction hope
 * switch and the visitor switch. It then appends the shared base parameters for the QQ open id.
 * The hope switch is fixed at construction from config, while the visitor switch stays -1 unless
 * setVisitorSwitch runs before getUrl. Success and failure replies each become a new response that
 * is passed to the handler when one is set.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

public class QQUserCheckRequest extends HttpRequest {
    private static final String PATH = "/auth/qq_verify_login";
    private static final String PARAM_ACCESSTOKEN = "atk";
    private static final String PARAM_PAYTOKEN = "ptk";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_OFFERID = "offerid";
    private static final String PARAM_ACCESSTOKEN_CHECK = "isCheckATK";
    private static final String PARAM_PAYTOKEN_CHECK = "isCheckPTK";
    private static final String PARAM_LOGIN_TYPE = "loginType";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
    private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
    public static final String PARAM_PLATFORM_PF = "platform";

    private QQUserLoginRet mQQUserLoginRet;
    private HttpResponseHandler<QQUserCheckResponse> mResponseHandler;
    private int mLoginType = -1;
    /**
     * Sent as -1 whenever setVisitorSwitch was never called.
     */
    private int mVisitorSwitch = -1;
    /**
     * 1 when YSDK_ANTIADDICTION_SWITCH is on and 0 otherwise, with off as the default. It is read
     * once in the constructor, so a later config change does not reach this request.
     */
    private int mHopeSwitch;

    public QQUserCheckRequest(int loginType, QQUserLoginRet loginRet,
                              HttpResponseHandler<QQUserCheckResponse> responseHandler) {
        super(PATH);
        mQQUserLoginRet = loginRet;
        mResponseHandler = responseHandler;
        reportIMEI = true;
        mLoginType = loginType;
        mHopeSwitch = (Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false) ? 1 : 0);
    }

    @Override
    protected String getUrl() {
        StringBuilder params = new StringBuilder();
        YSDKSystem system = YSDKSystem.getInstance();
        // Only the first parameter follows '?'; every later one is preceded by its own '&'.
        params.append("?");
        //渠道
        params.append(PARAM_CHANNEL + "=" + YSDKURLUtils.getUrlEncodeValue(system.getChannelId()));
        //米大师应用id
        params.append("&");
        params.append(PARAM_OFFERID + "=" + YSDKURLUtils.getUrlEncodeValue(system.getOfferId()));
        //accesstoken
        params.append("&");
        // mQQUserLoginRet must be non-null: its tokens and registration channel are read here, and
        // its open_id feeds the base parameters below.
        params.append(PARAM_ACCESSTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.access_token));
        //paytoken
        params.append("&");
        params.append(PARAM_PAYTOKEN + "=" + YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.pay_token));
        //注册渠道号
        params.append("&");
        params.append(PARAM_REG_CHANNEL + "=" + YSDKURLUtils.getUrlEncodeValue(mQQUserLoginRet.getRegChannel()));
        //是否校验accesstoken
        params.append("&");
        // Both check flags are fixed at 1 for every request built here.
        params.append(PARAM_ACCESSTOKEN_CHECK + "=" + 1);
        //是否校验paytoken
        params.append("&");
        params.append(PARAM_PAYTOKEN_CHECK + "=" + 1);

        params.append("&");
        params.append(PARAM_LOGIN_TYPE + "=" + mLoginType);

        // The value is the start platform's pfStr, an underscore, then the QQ platformStr, and it
        // is URL-encoded before it is appended.
        String platform = UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.QQ.platformStr();
        Logger.d("final platform:" + platform);
        params.append("&");
        params.append(PARAM_PLATFORM_PF + "=" + YSDKURLUtils.getUrlEncodeValue(platform));


        //反沉迷开关
        params.append("&");
        params.append(PARAM_HOPE_SWITCH + "=" + YSDKURLUtils.getUrlEncodeValue(String.valueOf(mHopeSwitch)));
        //游客登录开关
        params.append("&");
        params.append(PARAM_VISITOR_SWITCH + "=" + YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

        String baseParams;
        try {
            // Base parameters are built last; if this throws, all the work above is discarded and
            // an empty URL is returned.
            baseParams = getBaseParams(ePlatform.QQ, mQQUserLoginRet.open_id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR","获取URL通用参数异常");
            return "";
        }

        // baseParams is appended exactly as returned, directly after the visitor switch value.
        return getBaseUrl() + params.append(baseParams).toString();
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject response) {
        QQUserCheckResponse rsp = new QQUserCheckResponse();
        rsp.parseSuccessResponse(statusCode, response);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorResponse) {
        QQUserCheckResponse rsp = new QQUserCheckResponse();
        rsp.parseFailureResponse(statusCode, errorResponse);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(rsp);
        }
    }

    /**
     * The value reaches the server only if this is called before the request builds its URL.
     */
    public void setVisitorSwitch(int visitorSwitch) {
        mVisitorSwitch = visitorSwitch;
    }
}
