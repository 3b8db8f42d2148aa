/*
 * Gives the game one entry point to the "user_qq" module. Each call looks the module up lazily and
 * forwards to it through UserInnerInterface. Without the module, a call logs and returns a neutral
 * value: null, false or an empty UserLoginRet. Once the lookup succeeds, the singleton caches the
 * module and reuses it; until then, every call tries the lookup again. Logout also notifies
 * UserApi, but only after the module's own logout has run.
 */
package com.tencent.ysdk.shell.module.user.impl.qq;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * QQ 用户模块，外部接口; each call is ignored (and logged) while the "user_qq" module is not loaded.
 */
public class QQUserApi {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built object.
     */
    private static volatile QQUserApi instance = null;

    /**
     * Set by getOrLoadUserInnerInterface on the first successful lookup and never reset
     * afterwards.
     */
    private UserInnerInterface userQQInnerInterfaceImp;

    public static QQUserApi getInstance() {
        if (instance == null) {
            synchronized (QQUserApi.class) {
                if (instance == null) {
                    instance = new QQUserApi();
                }
            }
        }
        return instance;
    }

    private QQUserApi() {
    }

    public void login() {
        if (getOrLoadUserInnerInterface() != null) {
            Logger.d("YSDK_LOGIN_QQ", "qq login");
            // Reads the field directly, because the check above has just filled it.
            userQQInnerInterfaceImp.login();
        } else {
            Logger.e("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    /**
     * An empty UserLoginRet, not null, when the module is unavailable.
     */
    public UserLoginRet getLoginRecord() {
        if (getOrLoadUserInnerInterface() != null) {
            return userQQInnerInterfaceImp.getLoginRecord();
        }
        Logger.e("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
        return new UserLoginRet();
    }

    public void setUserListener(UserListener listener) {
        if (getOrLoadUserInnerInterface() != null) {
            userQQInnerInterfaceImp.setUserListener(listener);
        } else {
            Logger.e("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    /**
     * Returns null both when the module is absent and when the module ignores the intent, so
     * callers cannot tell these cases apart.
     */
    public WakeupRet handleIntent(Intent data) {
        if (getOrLoadUserInnerInterface() != null) {
            return userQQInnerInterfaceImp.handleIntent(data);
        }
        Logger.d("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("handleIntent"));
        return null;
    }

    /**
     * The game hands its onActivityResult on here: the QQ app answers a login through it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (getOrLoadUserInnerInterface() != null) {
            return userQQInnerInterfaceImp.onActivityResult(requestCode, resultCode, data);
        }
        Logger.d("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("onActivityResult"));
        return false;
    }

    public void loginWithLocalRecord(boolean isRefresh) {
        if (getOrLoadUserInnerInterface() != null) {
            userQQInnerInterfaceImp.loginWithLocalRecord(isRefresh);
        } else {
            Logger.d("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
        }
    }

    public void logout() {
        if (getOrLoadUserInnerInterface() != null) {
            userQQInnerInterfaceImp.logout();
            // Runs only when the module is present, so a missing module leaves UserApi untouched.
            UserApi.getInstance().onLogout();
        } else {
            Logger.d("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public void queryUserInfo(UserRelationListener relationListener) {
        if (getOrLoadUserInnerInterface() != null) {
            userQQInnerInterfaceImp.queryUserInfo(relationListener);
        } else {
            Logger.d("YSDK_LOGIN_QQ", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    /**
     * null when the module is unavailable.
     */
    public Tencent getQQApi() {
        // getPlatformObject returns an Object. The instanceof check gives null both for a null and
        // for anything that is not a Tencent instance.
        Object interObj = getOrLoadUserInnerInterface() != null ? userQQInnerInterfaceImp.getPlatformObject() : null;
        return interObj instanceof Tencent ? (Tencent) interObj : null;
    }

    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (userQQInnerInterfaceImp == null) {
            // Looked up by name on each call until a module implementing UserInnerInterface turns
            // up; a module of any other type is ignored and null is returned.
            Module userModule = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_QQ);
            if (userModule instanceof UserInnerInterface) {
                userQQInnerInterfaceImp = (UserInnerInterface) userModule;
            }
        }
        return userQQInnerInterfaceImp;
    }
}
