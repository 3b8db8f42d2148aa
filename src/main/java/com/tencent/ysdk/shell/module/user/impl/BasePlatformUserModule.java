package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the QQ and WeChat login modules share: the saved login record, the game's listener, and the
 * handling of the server's answer to a login. Login types: 0 a sign-in, 1 a local-record login, 2
 * the timed background login.
 */
public abstract class BasePlatformUserModule<T extends UserLoginRet> extends Module implements UserInnerInterface {
    protected static final int FLAG_NO_LOCAL_RECORD = 3101;
    private static final int FLAG_NEED_REALNAME = 3103;
    /** The server refused; errorCode holds the server's flag. */
    private static final int FLAG_SERVER_FAIL = 100105;

    private final String mLoginLogTag;
    protected UserListener mUserListener;
    /**
     * Volatile so a record saved on one thread is seen by reads on another.
     */
    private volatile T mLoginRet;

    protected BasePlatformUserModule(String loginLogTag) {
        mLoginLogTag = loginLogTag;
    }

    /** An empty record of the platform. */
    protected abstract T newLoginRet();

    protected abstract T readLastLoginRet();

    protected abstract void saveLoginRet(T ret);

    protected abstract void clearLoginRet();

    /** The record as the game sees it, with the platform's tokens. */
    protected abstract UserLoginRet toUserLoginRet(T ret);

    /** Sends the record's tokens to the server; its answer goes to onLoginRefused / checkAntiAddiction. */
    protected abstract void requestLogin(T ret, int loginType, boolean isCheckRealName, int visitorSwitch);

    @Override
    public void logout() {
        // Storage is cleared before the cache, so a read in between cannot reload the old record
        // into the cache.
        clearLoginRet();
        mLoginRet = null;
    }

    @Override
    public UserLoginRet getLoginRecord() {
        return toUserLoginRet(getLocalLoginRet());
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        return newLoginRet();
    }

    @Override
    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }

    protected T getLocalLoginRet() {
        // A null from readLastLoginRet is not cached; every call reads storage again until a
        // record exists.
        if (mLoginRet == null) {
            mLoginRet = readLastLoginRet();
        }
        return mLoginRet;
    }

    protected T fail(int flag, int errorCode, String msg, int loginType) {
        T ret = newLoginRet();
        // Always a failure (ret 1); flag is the SDK's reason and errorCode the server's or
        // platform's detail.
        ret.ret = 1;
        ret.flag = flag;
        ret.errorCode = errorCode;
        ret.msg = msg;
        ret.setLoginType(loginType);
        return ret;
    }

    protected void notifyGameLogin(T ret) {
        Logger.d(mLoginLogTag, "login notify ret " + ret.ret + " , flag " + ret.flag);
        UserLoginRet result = toUserLoginRet(ret);
        // Reported before the listener runs, so the event is sent even if the game's callback
        // throws.
        reportLoginEvent(result);
        if (mUserListener != null) {
            mUserListener.OnLoginNotify(result);
        }
    }

    /** Login success or failure, as the guest and QR logins report it, with this platform. */
    private void reportLoginEvent(UserLoginRet result) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("loginPlatform", ePlatform.getEnum(result.platform).pfStr());
        info.put("loginErrorCode", String.valueOf(result.flag));
        info.put("loginResponseErrorCode", String.valueOf(result.errorCode));
        // Success means flag 0, not ret 0; the same flag also goes into loginErrorCode.
        StatHelper.reportEventData(result.flag == 0 ? "YSDK_User_Login_Success" : "YSDK_User_Login_Fail", result.flag,
                result.msg, result.platform, result.open_id, info, 0, true, StatConstants.EventType.Click, "");
    }

    private void saveAndNotify(T ret) {
        // The cache is set before persisting and notifying, so a listener that reads
        // getLoginRecord already sees this login.
        mLoginRet = ret;
        saveLoginRet(ret);
        notifyGameLogin(ret);
    }

    /**
     * The answer to queryUserInfo; an explicit listener is preferred over the user listener.
     */
    protected void notifyRelation(UserRelationListener listener, int platform, HttpResponse response, PersonInfo person) {
        UserRelationRet ret = new UserRelationRet();
        ret.platform = platform;
        // Any non-zero server ret becomes 1, and on success the flag is forced to 0 whatever the
        // server sent.
        ret.ret = response.ret == 0 ? 0 : 1;
        ret.flag = response.ret == 0 ? 0 : response.flag;
        ret.msg = response.msg;
        // persons stays empty on failure, so the person is added only when the server answered 0.
        if (response.ret == 0) {
            ret.persons.add(person);
        }
        if (listener != null) {
            listener.OnRelationNotify(ret);
        } else if (mUserListener != null) {
            mUserListener.OnRelationNotify(ret);
        }
    }

    /**
     * The server refused the login: the game is told, and a real-name window that asked for this
     * login is closed.
     */
    protected void onLoginRefused(HttpResponse response, int loginType, boolean isCheckRealName) {
        // The game sees FLAG_SERVER_FAIL, and errorCode carries the server's own flag.
        notifyGameLogin(fail(FLAG_SERVER_FAIL, response.flag, response.msg, loginType));
        if (isCheckRealName) {
            AntiAddictionApi.getInstance().onRegisterWindowClose();
        }
    }

    /**
     * The server accepted the login; the anti-addiction rules may take the result over, as in the
     * guest login.
     */
    protected void checkAntiAddiction(final T loginRet, final int loginType, JSONObject judgeLoginData,
                                      JSONObject visitorLoginData, boolean isCheckRealName) {
        // Set before the rules run so every callback path below reports the same login type.
        loginRet.setLoginType(loginType);
        boolean needAntiAddiction = AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(judgeLoginData,
                visitorLoginData, new LoginAntiAddictCallBack() {
                    @Override
                    public void onRegisterRealName() {
                        // The record is only reported, never saved, so no local record exists
                        // until real-name registration succeeds.
                        loginRet.ret = 1;
                        loginRet.flag = FLAG_NEED_REALNAME;
                        loginRet.msg = "user need register realname";
                        notifyGameLogin(loginRet);
                    }

                    @Override
                    public void onExecuteInstruction(AntiAddictRet antiAddictionRet) {
                        saveAndNotify(loginRet);
                    }

                    @Override
                    public void onRequestLogin(int visitorSwitch) {
                        // The retry always sets isCheckRealName, so a refusal closes the real-name
                        // window.
                        requestLogin(loginRet, loginType, true, visitorSwitch);
                    }

                    @Override
                    public void onVisitorLogin() {
                        // Overwrites whatever the server returned and saves it as a successful
                        // login.
                        loginRet.ret = 0;
                        loginRet.flag = 0;
                        loginRet.msg = "visitor login";
                        saveAndNotify(loginRet);
                    }
                }, isCheckRealName);
        // When the rules take over, only a callback saves or notifies; saving here too would
        // notify the game twice.
        if (!needAntiAddiction) {
            saveAndNotify(loginRet);
        }
    }
}
