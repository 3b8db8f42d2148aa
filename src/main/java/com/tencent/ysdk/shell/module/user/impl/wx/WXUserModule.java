/*
 * Implements WeChat login on top of BasePlatformUserModule. init registers the app id with the
 * WeChat API object. login asks the WeChat app for an auth code or, when the app is missing, opens
 * WXQRCodeActivity. The result comes back as an intent to handleIntent, which exchanges a valid
 * code through WXUserFirstLoginRequest, while saved records log in again through
 * WXUserAutoLoginRequest in requestLogin. Both requests answer into WXLoginResponseHandler, which
 * builds a fresh WXUserLoginRet from the reply and passes it to checkAntiAddiction; storage goes
 * through WXUserTableModel.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.qrcode.WXQRCodeActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.BasePlatformUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserAutoLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserFirstLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserLoginResponse;

/**
 * WeChat login module ("user_wx"): sign-in through the WeChat app, or by QR code when it is absent;
 * the auth code comes back through handleIntent and is exchanged with the server. Login types: 0 a
 * sign-in, 1 a local-record login, 2 the timed background login.
 */
public class WXUserModule extends BasePlatformUserModule<WXUserLoginRet> {
    public static final String LOG_TAG = "YSDK_USER_WX";
    /**
     * Sent as both the state and the transaction of the auth request; nothing in this file
     * compares it when the answer returns.
     */
    private static final String TRANSACTION_AUTH = "YSDKAuthLogin";
    /** The WeChat app or QR sign-in was cancelled or refused; errorCode holds WeChat's code. */
    private static final int FLAG_WX_AUTH_FAIL = 2002;

    /**
     * Null until init runs; login and getPlatformObject depend on it.
     */
    private IWXAPI mWXApi;

    public WXUserModule() {
        super("YSDK_LOGIN_WX");
    }

    @Override
    public void init() {
        super.init();
        String appId = YSDKSystem.getInstance().getWXAppId();
        // The true argument turns on the OpenSDK's signature check.
        mWXApi = WXAPIFactory.createWXAPI(YSDKSystem.getInstance().getApplicationContext(), appId, true);
        // The app id is registered once here, before any login sends a request.
        mWXApi.registerApp(appId);
    }

    @Override
    protected void selfCheck() {
        WXUserModuleSelfCheck.checkSDKConfig();
    }

    /**
     * Asks the WeChat app for an auth code; without the app, opens the QR login Activity.
     */
    @Override
    public void login() {
        if (mWXApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks for a code that also grants the user's profile.
            req.scope = "snsapi_userinfo";
            req.state = TRANSACTION_AUTH;
            req.transaction = TRANSACTION_AUTH;
            mWXApi.sendReq(req);
        } else {
            Logger.d(LOG_TAG, "no wx app, qr login");
            Context context = YSDKSystem.getInstance().getApplicationContext();
            // The application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed for
            // startActivity.
            Intent intent = new Intent(context, WXQRCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void loginWithMemory() {
        Logger.d(LOG_TAG, "WX not support this kind of login");
    }

    /**
     * Logs in again with the saved tokens (the server refreshes them); type 2 when it is the timed
     * background login.
     */
    @Override
    public void loginWithLocalRecord(boolean doBackgroundLogin) {
        WXUserLoginRet local = getLocalLoginRet();
        int loginType = doBackgroundLogin ? 2 : 1;
        // A non-zero ret means there is no usable saved record: no request is sent, and the game
        // gets FLAG_NO_LOCAL_RECORD with this login type.
        if (local.ret != 0) {
            notifyGameLogin(fail(FLAG_NO_LOCAL_RECORD, 0, "no local wx login record", loginType));
            return;
        }
        // No copy is needed, because the response handler builds a new record from the reply and
        // local is only read.
        requestLogin(local, loginType, false, -1);
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d(LOG_TAG, "loginWithLaunchRecord");
    }

    /**
     * "onResp" with an auth code (from the entry Activity or the QR login) starts the first login;
     * "onReq" is a wake-up from WeChat, handed to the listener. Other intents give null.
     */
    @Override
    public WakeupRet handleIntent(Intent intent) {
        // A null intent, or one without "wx_callback", falls through to return null.
        String callback = intent == null ? null : intent.getStringExtra("wx_callback");
        // An "onResp" that has no wx_code extra also falls through and returns null.
        if ("onResp".equals(callback) && intent.hasExtra("wx_code")) {
            // -1 when the extra is absent, which is then reported as a failure.
            int errCode = intent.getIntExtra("wx_errCode", -1);
            String code = intent.getStringExtra("wx_code");
            Logger.d(LOG_TAG, "wx auth errCode " + errCode);
            // errCode 0 with an empty code is also a failure and is reported with errCode 0.
            if (errCode == 0 && !YSDKTextUtils.ckIsEmpty(code)) {
                // The first login is always type 0 without a real-name check, and the handler gets
                // the same values.
                YSDKServer.getInstance().doRequest(new WXUserFirstLoginRequest("authorization_code", code, 0,
                        new WXLoginResponseHandler(0, false)));
            } else {
                // A missing wx_errStr becomes "" through extra.
                notifyGameLogin(fail(FLAG_WX_AUTH_FAIL, errCode, extra(intent, "wx_errStr"), 0));
            }
        } else if ("onReq".equals(callback)) {
            WakeupRet wakeup = new WakeupRet();
            wakeup.ret = 0;
            wakeup.flag = 0;
            wakeup.platform = ePlatform.WX.val();
            wakeup.open_id = extra(intent, "wx_openId");
            wakeup.media_tag_name = extra(intent, "wx_mediaTagName");
            wakeup.messageExt = extra(intent, "messageExt");
            wakeup.lang = extra(intent, "lang");
            wakeup.country = extra(intent, "country");
            // The game hears the wake-up here directly, and the caller also gets it as the return
            // value.
            if (mUserListener != null) {
                mUserListener.OnWakeupNotify(wakeup);
            }
            return wakeup;
        }
        return null;
    }

    /**
     * The profile of the logged-in user.
     */
    @Override
    public void queryUserInfo(final UserRelationListener listener) {
        WXUserLoginRet local = getLocalLoginRet();
        YSDKServer.getInstance().doRequest(new WXUserInfoRequest(local.open_id, local.access_token,
                new HttpResponseHandler<WXUserInfoResponse>() {
                    @Override
                    public void onResponse(WXUserInfoResponse response) {
                        // The response and its userInfo go together to notifyRelation with the WX
                        // platform value.
                        notifyRelation(listener, ePlatform.WX.val(), response, response.userInfo);
                    }
                }));
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // In this module WeChat answers by intent, so no activity result is ever consumed.
        return false;
    }

    @Override
    public Object getPlatformObject() {
        return mWXApi;
    }

    private static String extra(Intent intent, String key) {
        // A missing extra becomes "", so WakeupRet fields and failure messages built from it are
        // never null.
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    protected WXUserLoginRet newLoginRet() {
        return new WXUserLoginRet();
    }

    @Override
    protected WXUserLoginRet readLastLoginRet() {
        return WXUserTableModel.readLastUserLoginRet();
    }

    @Override
    protected void saveLoginRet(WXUserLoginRet ret) {
        WXUserTableModel.saveUserLoginRet(ret);
    }

    @Override
    protected void clearLoginRet() {
        WXUserTableModel.clearUserLoginRet();
    }

    /**
     * The record as the game sees it: platform 2, the access token as token type 3.
     */
    @Override
    protected UserLoginRet toUserLoginRet(WXUserLoginRet ret) {
        UserLoginRet result = new UserLoginRet(ret);
        result.platform = ePlatform.WX.val();
        UserToken token = new UserToken();
        token.type = 3;
        token.value = ret.access_token;
        result.token.add(token);
        return result;
    }

    /**
     * Logs in again with the record's tokens (the server refreshes them).
     */
    @Override
    protected void requestLogin(WXUserLoginRet ret, int loginType, boolean isCheckRealName, int visitorSwitch) {
        // Sends the saved openid, access token, refresh token and registration channel together.
        WXUserAutoLoginRequest request = new WXUserAutoLoginRequest(loginType, ret.open_id, ret.access_token,
                ret.refresh_token, ret.getRegChannel(), 1, new WXLoginResponseHandler(loginType, isCheckRealName));
        request.setVisitorSwitch(visitorSwitch);
        YSDKServer.getInstance().doRequest(request);
    }

    /**
     * One login answer (first or auto login).
     */
    private class WXLoginResponseHandler implements HttpResponseHandler<WXUserLoginResponse> {
        private final int mLoginType;
        private final boolean mIsCheckRealName;

        WXLoginResponseHandler(int loginType, boolean isCheckRealName) {
            mLoginType = loginType;
            mIsCheckRealName = isCheckRealName;
        }

        @Override
        public void onResponse(WXUserLoginResponse response) {
            Logger.d("YSDK_LOGIN_WX", "wx login ret " + response.ret + " , flag " + response.flag);
            // A non-zero ret goes to onLoginRefused with this request's type, and nothing is
            // parsed.
            if (response.ret != 0) {
                onLoginRefused(response, mLoginType, mIsCheckRealName);
                return;
            }
            // The record is built from the reply alone, not from the record that was sent.
            WXUserLoginRet loginRet = new WXUserLoginRet();
            loginRet.parseWXLoginResponse(response);
            checkAntiAddiction(loginRet, mLoginType, response.judgeLoginData, response.visitorLoginData, mIsCheckRealName);
        }
    }
}
