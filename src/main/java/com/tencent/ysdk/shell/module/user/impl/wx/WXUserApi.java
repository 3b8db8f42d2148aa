/*
 * Exposes the wx login features as a process-wide singleton that forwards each call to the user
 * module registered under the wx name in ModuleManager. Every public method first resolves that
 * module through getOrLoadUserInnerInterface, which caches it in an instance field after the first
 * successful lookup. When no matching module is registered, a call logs a notice and then either
 * does nothing or returns a fallback value. Callers must therefore handle null from
 * getLaunchRecord, handleIntent and getWXApi.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

/**
 * 微信用户模块，外部接口
 */
@YSDKSupportVersion("1.0.0")
public class WXUserApi {

    private static volatile WXUserApi instance = null;
    private static String appId;

    /**
     * Null until getOrLoadUserInnerInterface finds a module that implements UserInnerInterface.
     * Once set it is never cleared.
     */
    private UserInnerInterface userWXInnerInterfaceImp;

    /**
     * Double-checked locking over the volatile field creates one instance lazily, and the volatile
     * write keeps other threads from seeing a half-built object.
     */
    public static WXUserApi getInstance() {
        if (instance == null) {
            synchronized (WXUserApi.class) {
                if (instance == null) {
                    instance = new WXUserApi();
                }
            }
        }
        return instance;
    }

    private WXUserApi() {

    }

    public void login() {
        if (getOrLoadUserInnerInterface() != null) {
            Logger.d("YSDK_LOGIN_WX", "wx login");
            userWXInnerInterfaceImp.login();
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    public UserLoginRet getLoginRecord() {
        if (getOrLoadUserInnerInterface() != null) {
            return userWXInnerInterfaceImp.getLoginRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getLoginRecord"));
            // Unlike getLaunchRecord and handleIntent, this fallback returns an empty record
            // instead of null, so callers of this method never receive null.
            return new UserLoginRet();
        }
    }

    public UserLoginRet getLaunchRecord() {
        if (getOrLoadUserInnerInterface() != null) {
            return userWXInnerInterfaceImp.getLaunchRecord();
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getLaunchRecord"));
            return null;
        }
    }

    public void setUserListener(UserListener listener) {
        if (getOrLoadUserInnerInterface() != null) {
            userWXInnerInterfaceImp.setUserListener(listener);
        } else {
            Logger.e("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    public WakeupRet handleIntent(Intent data) {
        if (getOrLoadUserInnerInterface() != null) {
            return userWXInnerInterfaceImp.handleIntent(data);
        } else {
            Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("handleIntent"));
            return null;
        }
    }

    public void loginWithLocalRecord(boolean isRefresh) {
        if (getOrLoadUserInnerInterface() != null) {
            Logger.d("YSDK_LOGIN_WX", "wx local login");
            userWXInnerInterfaceImp.loginWithLocalRecord(isRefresh);
        } else {
            Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("loginWithLocalRecord"));
        }
    }

    public void loginWithLaunchRecord() {
        if (getOrLoadUserInnerInterface() != null) {
            userWXInnerInterfaceImp.loginWithLaunchRecord();
        } else {
            Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("loginWithLaunchRecord"));
        }
    }

    public void logout() {
        if (getOrLoadUserInnerInterface() != null) {
            userWXInnerInterfaceImp.logout();
            // The shared UserApi is told about the logout only after the module has logged out,
            // and not at all when the module is missing.
            UserApi.getInstance().onLogout();
        } else {
            Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public void queryUserInfo(UserRelationListener relationListener) {
        if (getOrLoadUserInnerInterface() != null) {
            userWXInnerInterfaceImp.queryUserInfo(relationListener);
        } else {
            Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("queryUserInfo"));
        }
    }

    public IWXAPI getWXApi() {
        Object interObj = null;
        if (getOrLoadUserInnerInterface() != null) {
            interObj = userWXInnerInterfaceImp.getPlatformObject();
        } else {
            Logger.d("YSDK_LOGIN_WX", CommonUtils.getCommonNotifyMsg("getWXApi"));
        }
        // The instanceof test also covers a null interObj, so a missing module and a platform
        // object of another type both yield null.
        if (interObj instanceof IWXAPI) {
            return (IWXAPI) interObj;
        } else {
            return null;
        }
    }

    /**
     * Resolves the wx module lazily. A cached value is returned at once; otherwise ModuleManager
     * is asked by name, and the result is cached only if it implements UserInnerInterface. A
     * missing or mismatched module leaves the field null, so the lookup is tried again on the next
     * call.
     */
    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (userWXInnerInterfaceImp != null) {
            return userWXInnerInterfaceImp;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module userModule = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_WX);
            if (userModule instanceof UserInnerInterface) {
                userWXInnerInterfaceImp = (UserInnerInterface) userModule;
            }
        }
        return userWXInnerInterfaceImp;
    }
}
