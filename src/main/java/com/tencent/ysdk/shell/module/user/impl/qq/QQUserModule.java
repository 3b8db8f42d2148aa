/*
 * Implements QQ login on top of BasePlatformUserModule. login() opens the QQ app through the
 * Tencent object made in init, so init must run first. The app's answer reaches mLoginListener
 * through onActivityResult; the listener turns the JSON into a QQUserLoginRet and sends it to the
 * server check. A local-record login sends a copy of the saved record through the same check.
 * QQUserCheckResponseHandler hands refusals to onLoginRefused; otherwise it merges the server
 * fields into the record before checkAntiAddiction. Storage goes through QQUserTableModel, and
 * toUserLoginRet builds the record the game sees.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.impl.BasePlatformUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQueryUserInfoResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQQueryUserInfoRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckRequest;
import com.tencent.ysdk.shell.module.user.impl.qq.request.QQUserCheckResponse;

import org.json.JSONObject;

/**
 * QQ login module ("user_qq"): the QQ app signs the user in and answers through the game's
 * onActivityResult; the tokens are then checked by the server. Login types: 0 a sign-in, 1 a
 * local-record login, 2 the timed background login.
 */
public class QQUserModule extends BasePlatformUserModule<QQUserLoginRet> {
    public static final String LOG_TAG = "YSDK_USER_QQ";
    /** The user cancelled in the QQ app. */
    private static final int FLAG_QQ_USER_CANCEL = 1001;
    /** The QQ app failed or is absent; errorCode holds its code. */
    private static final int FLAG_QQ_LOGIN_FAIL = 1002;

    /**
     * Null until init runs. login dereferences it, and getPlatformObject returns null before then.
     */
    private Tencent mTencent;

    /**
     * One final listener is passed both to login and to onActivityResultData, so every answer from
     * the QQ app arrives here.
     */
    private final IUiListener mLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The cast expects the QQ SDK to deliver a JSONObject. optString and optLong give ""
            // and 0 for missing keys, so a reply without an openid is still sent to the server.
            JSONObject json = (JSONObject) response;
            QQUserLoginRet ret = new QQUserLoginRet();
            ret.open_id = json.optString("openid");
            ret.access_token = json.optString("access_token");
            ret.pay_token = json.optString("pay_token");
            // Expiry is kept in Unix seconds. For example, a clock at 1,700,000,000,000 ms with
            // expires_in 7,776,000 gives 1,700,000,000 + 7,776,000 = 1,707,776,000.
            ret.access_token_expire = System.currentTimeMillis() / 1000L + json.optLong("expires_in");
            // Sends type 0 (sign-in), no real-name check, and -1 for the visitor switch.
            requestLogin(ret, 0, false, -1);
        }

        @Override
        public void onError(UiError error) {
            // Login type 0, because this answers an interactive sign-in.
            notifyGameLogin(fail(FLAG_QQ_LOGIN_FAIL, error.errorCode, error.errorMessage, 0));
        }

        @Override
        public void onCancel() {
            notifyGameLogin(fail(FLAG_QQ_USER_CANCEL, 0, "user cancel", 0));
        }

        @Override
        public void onWarning(int code) {
            Logger.d(LOG_TAG, "QQLoginCallback onWarning " + code);
        }
    };

    public QQUserModule() {
        super("YSDK_LOGIN_QQ");
    }

    @Override
    public void init() {
        super.init();
        mTencent = Tencent.createInstance(YSDKSystem.getInstance().getQQAppId(), YSDKSystem.getInstance().getApplicationContext());
    }

    @Override
    public void login() {
        mTencent.login(YSDKSystem.getInstance().getActivity(), "all", mLoginListener);
    }

    @Override
    public void loginWithMemory() {
        Logger.d(LOG_TAG, "QQ not support this kind of login");
    }

    @Override
    public void loginWithLocalRecord(boolean doBackgroundLogin) {
        QQUserLoginRet local = getLocalLoginRet();
        // true gives type 2 and false gives type 1; both the failure notice and the server request
        // carry this value.
        int loginType = doBackgroundLogin ? 2 : 1;
        // A non-zero ret means there is no usable saved record: no request is sent, and the game
        // gets FLAG_NO_LOCAL_RECORD with this login type.
        if (local.ret != 0) {
            notifyGameLogin(fail(FLAG_NO_LOCAL_RECORD, 0, "no local qq login record", loginType));
            return;
        }
        // The check fills its own copy, so a refused or real-name answer leaves the saved record as it is.
        QQUserLoginRet again = new QQUserLoginRet();
        again.copy(local);
        // QQUserLoginRet does not override copy, so the QQ token fields are set here one by one.
        again.access_token = local.access_token;
        again.pay_token = local.pay_token;
        again.access_token_expire = local.access_token_expire;
        requestLogin(again, loginType, false, -1);
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.d(LOG_TAG, "loginWithLaunchRecord");
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        // Always null: here the QQ answer arrives through onActivityResult, so no intent is
        // parsed.
        return null;
    }

    @Override
    public void queryUserInfo(final UserRelationListener listener) {
        QQUserLoginRet local = getLocalLoginRet();
        // The request uses the stored openid and access token. The response and its info go
        // together to notifyRelation with the QQ platform value.
        YSDKServer.getInstance().doRequest(new QQQueryUserInfoRequest(local.open_id, local.access_token,
                new HttpResponseHandler<QQQueryUserInfoResponse>() {
                    @Override
                    public void onResponse(QQQueryUserInfoResponse response) {
                        notifyRelation(listener, ePlatform.QQ.val(), response, response.info);
                    }
                }));
    }

    /**
     * The QQ app's answer to login(); other requests' results are not the login's.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The short-circuit keeps onActivityResultData from running for other request codes. false
        // is also returned when the QQ SDK does not consume the data.
        return requestCode == Tencent.REQUEST_LOGIN
                && Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
    }

    @Override
    public Object getPlatformObject() {
        return mTencent;
    }

    @Override
    protected QQUserLoginRet newLoginRet() {
        return new QQUserLoginRet();
    }

    @Override
    protected QQUserLoginRet readLastLoginRet() {
        return QQUserTableModel.readLastUserLoginRet();
    }

    @Override
    protected void saveLoginRet(QQUserLoginRet ret) {
        QQUserTableModel.saveUserLoginRet(ret);
    }

    @Override
    protected void clearLoginRet() {
        QQUserTableModel.clearUserLoginRet();
    }

    /**
     * The record as the game sees it: platform 1, access token type 1, pay token type 5.
     */
    @Override
    protected UserLoginRet toUserLoginRet(QQUserLoginRet ret) {
        UserLoginRet result = new UserLoginRet(ret);
        result.platform = ePlatform.QQ.val();
        UserToken access = new UserToken();
        access.type = 1;
        access.value = ret.access_token;
        // The access token is added first and the pay token second, so the game sees them in that
        // order in result.token.
        result.token.add(access);
        UserToken pay = new UserToken();
        pay.type = 5;
        pay.value = ret.pay_token;
        result.token.add(pay);
        return result;
    }

    @Override
    protected void requestLogin(QQUserLoginRet ret, int loginType, boolean isCheckRealName, int visitorSwitch) {
        // The handler holds this same record object, so a successful check writes the server's
        // fields into it.
        QQUserCheckRequest request = new QQUserCheckRequest(loginType, ret,
                new QQUserCheckResponseHandler(ret, loginType, isCheckRealName));
        // Every call made in this file passes -1.
        request.setVisitorSwitch(visitorSwitch);
        YSDKServer.getInstance().doRequest(request);
    }

    /**
     * The server's check of the QQ tokens.
     */
    private class QQUserCheckResponseHandler implements HttpResponseHandler<QQUserCheckResponse> {
        private final QQUserLoginRet mLoginRet;
        private final int mLoginType;
        private final boolean mIsCheckRealName;

        QQUserCheckResponseHandler(QQUserLoginRet loginRet, int loginType, boolean isCheckRealName) {
            mLoginRet = loginRet;
            mLoginType = loginType;
            mIsCheckRealName = isCheckRealName;
        }

        @Override
        public void onResponse(QQUserCheckResponse response) {
            Logger.d("YSDK_LOGIN_QQ", "check token ret " + response.ret + " , flag " + response.flag);
            // Any non-zero ret stops here and leaves mLoginRet unchanged for the refusal path.
            if (response.ret != 0) {
                onLoginRefused(response, mLoginType, mIsCheckRealName);
                return;
            }
            // Sets ret, flag 0, platform and the server fields, and keeps the openid and QQ tokens
            // already on the record.
            mLoginRet.parseQQUserCheckResponse(response);
            checkAntiAddiction(mLoginRet, mLoginType, response.judgeLoginData, response.visitorLoginData, mIsCheckRealName);
        }
    }
}
