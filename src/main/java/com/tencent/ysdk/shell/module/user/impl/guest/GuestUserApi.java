/*
 * Forwards guest-login calls (login, logout, listener registration, login-record lookup) to the
 * guest user module registered in ModuleManager. The module is looked up by name and cached once
 * it is found to be a UserInnerInterface. When no such module is available, the forwarding calls
 * only log a notice, while getLoginRecord returns a failure record. Callers reach it through a
 * lazily created singleton.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;

@YSDKSupportVersion("1.2.3")
public class GuestUserApi {
    /**
     * Must be volatile for double-checked locking, so a thread that skips the lock never sees a
     * partly constructed instance.
     */
    private static volatile GuestUserApi instance;
    private UserInnerInterface userInnerInterfaceImp;

    private GuestUserApi() {
    }

    public static GuestUserApi getInstance() {
        if (instance == null) {
            synchronized (GuestUserApi.class) {
                // Checked again under the lock because two threads can both pass the outer check
                // before either creates the instance.
                if (instance == null) {
                    instance = new GuestUserApi();
                }
            }
        }

        return instance;
    }

    public void login() {
        UserInnerInterface innerInterface = this.getOrLoadUserInnerInterface();
        if (innerInterface != null) {
            innerInterface.login();
        } else {
            Logger.d("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("login"));
        }
    }

    public void logout() {
        UserInnerInterface innerInterface = this.getOrLoadUserInnerInterface();
        if (innerInterface != null) {
            innerInterface.logout();
            // UserApi is told about the logout only when the guest module was found and has logged
            // out.
            UserApi.getInstance().onLogout();
        } else {
            Logger.d("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("logout"));
        }
    }

    public UserLoginRet getLoginRecord() {
        UserLoginRet ret = null;

        // Reads the cached field without a module lookup, so until another call has loaded the
        // module this returns the fallback ret=1, flag=1005, even if the module is registered.
        if (this.userInnerInterfaceImp != null) {
            ret = this.userInnerInterfaceImp.getLoginRecord();
        } else {
            ret = new UserLoginRet();
            ret.ret = 1;
            ret.flag = 1005;
        }

        return ret;
    }

    public void setUserListener(UserListener listener) {
        UserInnerInterface innerInterface = this.getOrLoadUserInnerInterface();
        if (innerInterface != null) {
            innerInterface.setUserListener(listener);
        } else {
            Logger.d("YSDK_LOGIN_GUEST", CommonUtils.getCommonNotifyMsg("setUserListener"));
        }
    }

    private UserInnerInterface getOrLoadUserInnerInterface() {
        if (this.userInnerInterfaceImp != null) {
            return this.userInnerInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();

        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER_GUEST);
            // The cache is filled only by a module that implements UserInnerInterface; a null or
            // other module leaves it null, so the next call retries the lookup.
            if (module instanceof UserInnerInterface) {
                this.userInnerInterfaceImp = (UserInnerInterface) module;
            }
        }
        return this.userInnerInterfaceImp;
    }

}
