/*
 * Lazily created singleton that exposes the free-login user API by forwarding each call to the
 * module registered under the free-login name. That module is looked up on demand and cached. The
 * class also parses and holds the free-login info string handed to it. setUserListener registers
 * this object as the module's listener, so login results pass through OnLoginNotify. OnLoginNotify
 * caches each result, stamps it with the platform from the last login or loginWithMemory call, and
 * hands it on to the outer listener. FreeLoginRet reads the parsed open ID and token back from
 * here.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.IFreeLoginUserApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

import org.json.JSONException;
import org.json.JSONObject;

@YSDKSupportVersion("1.3.3")
public class FreeLoginUserApiImpl implements IFreeLoginUserApi, UserListener {


    private static final String IS_AUTO_LOGIN = "isAutoLogin";
    private static final String LOGIN_PLATFORM = "loginPlatform";
    private static final String AUTO_LOGIN_KEY_OPEN = "1";//打开自动登录
    private static final String AUTO_LOGIN_KEY_CLOSE = "0";//关闭自动登录
    private static final String QQ_PLATFORM = "1";
    private static final String WX_PLATFORM = "2";
    private static final int AUTO_LOGIN_TIMEOUT_SECOND = 2;

    /**
     * Outer listener set by setUserListener; each notify callback is forwarded to it when it is
     * non-null.
     */
    private UserListener mOutListener;
    /**
     * Platform from the last login or loginWithMemory call. While it is null, getLoginRecord
     * returns a failure record and OnLoginNotify skips its rewriting.
     */
    private ePlatform mLoginPlatform;
    /**
     * Raw isAutoLogin value from the info JSON; only the exact string "1" turns auto login on.
     */
    private String mAutoLogin;
    /**
     * Raw info string from setLoginInfo, set to null after bad JSON. Its emptiness, together with
     * the platform check, decides isLoginInfoValid.
     */
    private String mLoginInfo;
    private String mGOpenID;
    private String mGToken;
    /**
     * Defaults to QQ and becomes WX only when the info's loginPlatform is exactly "2".
     */
    private ePlatform mLoginPlatformFormInfo = ePlatform.QQ;
    /**
     * Latest result from OnLoginNotify, whether successful or not. loginBeforeCheck copies it and
     * isHasLogin checks its flag.
     */
    private UserLoginRet mUserLoginRet;
    /** The last successful record handed on; the "user" module keeps it as the login record. */
    private UserLoginRet mSuccessLoginRet;
    /**
     * Filled on the first successful lookup; while lookups fail, each call retries the lookup.
     */
    private UserInnerInterface mUserInnerInterfaceImp;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FreeLoginUserApiImpl instance;

    private FreeLoginUserApiImpl() {
    }

    public static FreeLoginUserApiImpl getInstance() {
        if (instance == null) {
            synchronized (FreeLoginUserApiImpl.class) {
                if (instance == null) {
                    instance = new FreeLoginUserApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 内存登录后将当前登录结果拷贝到 freeUserLoginRet
     *
     * @param platform ePlatform
     * @param freeUserLoginRet 接收登录结果
     * @return freeUserLoginRet 的平台值，freeUserLoginRet 为空时返回0
     */
    @Override
    public int loginBeforeCheck(ePlatform platform, UserLoginRet freeUserLoginRet) {
        // mUserLoginRet is copied right after this call returns. The copy holds this call's result
        // only if the module notified synchronously; otherwise it holds the earlier cached result.
        loginWithMemory(platform);
        if (freeUserLoginRet != null) {
            freeUserLoginRet.copy(mUserLoginRet);
        }
        Logger.d("YSDK_LOGIN", "loginBeforeCheck return");
        return freeUserLoginRet != null ? freeUserLoginRet.platform : 0;
    }

    public void login(ePlatform platform) {
        // Recorded before delegating, so the result arriving in OnLoginNotify is stamped with this
        // platform.
        mLoginPlatform = platform;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.login();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("login"));
        }
    }


    public void loginWithMemory(ePlatform platform) {
        mLoginPlatform = platform;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithMemory();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithMemory"));
        }
    }

    public void loginWithLocalRecord(final boolean doBackgroundRefreshLogin) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithLocalRecord(doBackgroundRefreshLogin);
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
        }
    }

    public void loginWithLaunchRecord() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.loginWithLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
        }
    }

    public void logout() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.logout();
            // UserApi is told of the logout only when the module was found and its logout has
            // returned.
            UserApi.getInstance().onLogout();
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public UserLoginRet getLoginRecord() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        UserLoginRet userLoginRet;
        // Needs both the module and a platform from an earlier login call; otherwise a new record
        // with ret 1 and flag 1005 is returned instead of null.
        if (userInnerInterface != null && mLoginPlatform != null) {
            userLoginRet = userInnerInterface.getLoginRecord();
            userLoginRet.platform = mLoginPlatform.val();
            // 免登录 token 的类型跟随登录平台：微信为3，其余为1
            int tokenType = 1;
            if (mLoginPlatform == ePlatform.WX) {
                tokenType = 3;
            }
            // Rewrites the type-6 token entry in place on the module's record, whereas
            // OnLoginNotify rewrites the type-1 entry.
            userLoginRet.getTokenByType(6).type = tokenType;
        } else {
            Logger.d("YSDK_LOGIN", "getLoginRecord>>>null");
            userLoginRet = new UserLoginRet();
            userLoginRet.ret = 1;
            userLoginRet.flag = 1005;
        }
        return userLoginRet;
    }

    public UserLoginRet getLaunchRecord() {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            return userInnerInterface.getLaunchRecord();
        }
        Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
        // Returns null when the module is missing, so callers must check the result.
        return null;
    }

    public void setUserListener(UserListener listener) {
        mOutListener = listener;
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            // Registers this object rather than the caller's listener, so results pass through
            // OnLoginNotify before reaching mOutListener.
            userInnerInterface.setUserListener(this);
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    public WakeupRet handleIntent(Intent intent) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            return userInnerInterface.handleIntent(intent);
        }
        Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("handleIntent"));
        return null;
    }

    public void queryUserInfo(UserRelationListener userRelationListener) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            userInnerInterface.queryUserInfo(userRelationListener);
        } else {
            Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        UserInnerInterface userInnerInterface = getOrLoadUserInnerInterface();
        if (userInnerInterface != null) {
            return userInnerInterface.onActivityResult(requestCode, resultCode, data);
        }
        Logger.e("YSDK_LOGIN_FREE", CommonUtils.getCommonNotifyMsg("onActivityResult"));
        return false;
    }

    public boolean isLoginInfoValid(int beforePlatform) {
        return isLoginInfoValid(beforePlatform, false);
    }

    public boolean isLoginInfoValid(int beforePlatform, boolean isNeedReport) {
        // Example: a non-empty info string with the QQ platform value is valid. The same string
        // with the Guest value is not, and neither is an empty or null string with any platform.
        boolean isLoginInfoValid = !TextUtils.isEmpty(mLoginInfo) && beforePlatform != ePlatform.Guest.val();
        Logger.debug("YSDK", "isLoginInfoValid>>>isValid:" + isLoginInfoValid + ", platform:" + beforePlatform);
        if(isNeedReport){
            // When asked, reports the outcome as a FreeLoginRet with ret -1 and flag 103103 for
            // valid or 103102 for invalid; the invalid message includes the raw info string.
            FreeLoginRet ret = new FreeLoginRet();
            ret.ret = -1;
            ret.flag = isLoginInfoValid ? 103103 : 103102;
            ret.msg = isLoginInfoValid ? "login info is valid" : "login info is inValid, platform" + beforePlatform + ", loginInfo:" + mLoginInfo;
            FreeLoginUserModule.reportFreeLoginEvent(ret, System.currentTimeMillis());
        }
        return isLoginInfoValid;
    }

    /**
     * 解析免登录信息
     *
     * @param loginInfo 登录信息
     */
    @Override
    public void setLoginInfo(String loginInfo) {
        Logger.d("YSDK_LOGIN", "setLoginInfo>>>isEmpty:" + YSDKTextUtils.ckIsEmpty(loginInfo));
        // The raw string is stored, even when empty; bad JSON is dropped, so isLoginInfoValid
        // does not report it as valid while the parsed fields stay stale or null.
        mLoginInfo = loginInfo;
        if (!YSDKTextUtils.ckIsEmpty(mLoginInfo)) {
            try {
                JSONObject data = new JSONObject(mLoginInfo);
                // optString yields "" for a missing key, so after a successful parse these fields
                // hold empty strings rather than null.
                mGOpenID = data.optString("cloudUserID");
                mGToken = data.optString("cloudToken");
                mAutoLogin = data.optString(FreeLoginUserApiImpl.IS_AUTO_LOGIN);
                mLoginPlatformFormInfo = getLoginPlatformByString(data.optString(FreeLoginUserApiImpl.LOGIN_PLATFORM));

            } catch (JSONException e) {
                Logger.e("sandbox", e);
                mLoginInfo = null;
            }

            // Also runs after a JSONException, when the logged fields still hold values from an
            // earlier parse.
            Logger.d("YSDK_LOGIN", "info, mGOpenID=" + mGOpenID + ", hasToken=" + !TextUtils.isEmpty(mGToken)
                    + ", autoLogin=" + mAutoLogin + ", loginPlatformFormInfo=" + mLoginPlatformFormInfo);

        }

    }

    @Override
    public boolean isDebug() {
        return YSDKSystem.getInstance().isDebug();
    }


    public String getToken() {
        return mGToken;
    }

    @Override
    public String getLoginInfo() {
        return mLoginInfo;
    }

    public String getOfferId() {
        String offerId = "";
        try {
            // mLoginInfo is parsed again on every call. If it is missing or not JSON, the result
            // is an empty string.
            if (!YSDKTextUtils.ckIsEmpty(mLoginInfo)) {
                JSONObject data = new JSONObject(mLoginInfo);
                offerId = data.optString("offerid");
            }
        } catch (JSONException e) {
            Logger.e("sandbox", e);
        }
        return offerId;
    }

    public String getgOpenID() {
        return mGOpenID;
    }

    public boolean getIsAutoLogin() {
        // Example: "1" gives true; "0", "true" or a missing value gives false.
        boolean isAutoLogin = !TextUtils.isEmpty(mAutoLogin) && mAutoLogin.equals(AUTO_LOGIN_KEY_OPEN);
        Logger.d("YSDK_LOGIN", "getIsAutoLogin=" + isAutoLogin);
        return isAutoLogin;
    }

    @Override
    public ePlatform getLoginPlatformFormInfo() {
        return mLoginPlatformFormInfo;
    }

    @Override
    public boolean isFreeAutoLoginValid() {
        // Needs valid info for the platform parsed from that info, plus isAutoLogin "1". A failed
        // parse leaves mLoginInfo null, so the result is then false.
        boolean isFreeAutoLoginValid = isLoginInfoValid(mLoginPlatformFormInfo.val()) && getIsAutoLogin();
        Logger.d("YSDK_LOGIN", "isFreeAutoLoginValid>>>" + isFreeAutoLoginValid);
        return isFreeAutoLoginValid;
    }

    /** Whether the record is the one this free login handed to the game. */
    public boolean isLoginRecord(UserLoginRet record) {
        // Compares by reference, so an equal copy, such as the one loginBeforeCheck fills, does
        // not match.
        return record != null && record == mSuccessLoginRet;
    }

    public boolean isHasLogin() {
        // True only when the last notified result exists and has flag 0; ret is not checked here.
        return mUserLoginRet != null && mUserLoginRet.flag == 0;
    }


    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {
        mUserLoginRet = userLoginRet;
        if (mUserLoginRet != null && mLoginPlatform != null) {
            // The cached result is changed in place, so the listener receives the object with the
            // platform already overwritten, and the cloud token (type 1, as the module gives it for
            // platform 8) where that platform reads it, as in getLoginRecord.
            mUserLoginRet.platform = mLoginPlatform.val();
            mUserLoginRet.getTokenByType(1).type = mLoginPlatform == ePlatform.WX ? 3 : 1;
        }

        // Only results with ret 0 replace mSuccessLoginRet, so a later failure keeps the earlier
        // success for isLoginRecord.
        if (userLoginRet != null && userLoginRet.ret == 0) {
            mSuccessLoginRet = userLoginRet;
        }
        Logger.d("YSDK_LOGIN", "OnLoginNotify>>>");
        // The outer listener gets every result, including failures and null.
        if (mOutListener != null) {
            mOutListener.OnLoginNotify(userLoginRet);
        }
    }

    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        if (mOutListener != null) {
            mOutListener.OnWakeupNotify(wakeupRet);
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet userRelationRet) {
        if (mOutListener != null) {
            mOutListener.OnRelationNotify(userRelationRet);
        }
    }

    private ePlatform getLoginPlatformByString(String loginPlatform) {
        // Only "2" maps to WX; empty, "1" or any other value gives QQ.
        if (!TextUtils.isEmpty(loginPlatform) && WX_PLATFORM.equals(loginPlatform)) {
            return ePlatform.WX;

        } else {
            return ePlatform.QQ;
        }


    }

    private UserInnerInterface getOrLoadUserInnerInterface() {

        if (mUserInnerInterfaceImp != null) {
            return mUserInnerInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_FREE_LOGIN);
            // Only a module that implements UserInnerInterface is cached; otherwise the field
            // stays null and null is returned.
            if (module instanceof UserInnerInterface) {
                mUserInnerInterfaceImp = (UserInnerInterface) module;
            }
        }
        return mUserInnerInterfaceImp;
    }


}
