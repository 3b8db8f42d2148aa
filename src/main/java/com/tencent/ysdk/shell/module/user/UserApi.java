/*
 * Public login facade: a lazily created singleton finds the user module and the QQ, WeChat and
 * guest login modules through ModuleManager and forwards calls to them. setUserListener makes each
 * platform module and the free-login handler report to the user module, which alone passes results
 * to the game. Reads of the login record never return null. A static list collects SDK-internal
 * login listeners, whether or not any module is loaded.
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 登录公共接口：转发到 "user" 模块和各平台登录模块
 */
public class UserApi {

	private static volatile UserApi instance;
	/**
	 * Inner listeners may register before the "user" module is loaded; notifications can come
	 * from the UI or the background looper.
	 */
	private static final List<UserInnerLoginListener> sInnerLoginListeners = new CopyOnWriteArrayList<UserInnerLoginListener>();
	/**
	 * Cached once found; a failed lookup leaves it null, so the next call tries again.
	 */
	private UserModule mUserModule;

	private UserApi() {
	}

	public static UserApi getInstance() {
		if (instance == null) {
			synchronized (UserApi.class) {
				if (instance == null) {
					instance = new UserApi();
				}
			}
		}
		return instance;
	}

	public static void setUserInnerLoginListener(UserInnerLoginListener listener) {
		if (listener != null) {
			// null is ignored, but the same listener added twice is stored twice.
			sInnerLoginListeners.add(listener);
		}
	}

	public static List<UserInnerLoginListener> getUserInnerLoginListeners() {
		// Returns the live list, not a copy. Because it is copy-on-write, iterating it while
		// another thread adds sees a stable snapshot.
		return sInnerLoginListeners;
	}

	/**
	 * 游戏的登录回调：各登录平台的结果都先交给 "user" 模块，再由它转给游戏
	 */
	public void setUserListener(UserListener listener) {
		UserModule module = getOrLoadUserModule();
		// Without the user module nothing is wired, and platform modules keep whatever listener
		// they already had.
		if (module == null) {
			Logger.d("YSDK_USER", CommonUtils.getCommonNotifyMsg("setUserListener"));
			return;
		}
		module.setUserListener(listener);
		// Platforms whose module is not loaded are skipped, so the others are still wired.
		ePlatform[] platforms = {ePlatform.QQ, ePlatform.WX, ePlatform.Guest};
		for (ePlatform platform : platforms) {
			UserInnerInterface innerInterface = getPlatformInterface(platform);
			if (innerInterface != null) {
				innerInterface.setUserListener(module);
			}
		}
		// 免登录先经过 FreeLoginUserApiImpl，由它把记录改标为 QQ 或微信
		FreeLoginUserApiImpl.getInstance().setUserListener(module);
	}

	/**
	 * 当前登录信息，未登录时为一个空的记录，不返回 null
	 */
	public UserLoginRet getLoginRecord() {
		UserModule module = getOrLoadUserModule();
		UserLoginRet ret = module != null ? module.getLoginRecord() : null;
		// A missing module and a null record both become a fresh empty UserLoginRet, so callers
		// such as getLoginPlatform can read its fields directly.
		return ret != null ? ret : new UserLoginRet();
	}

	public ePlatform getLoginPlatform() {
		return ePlatform.getEnum(getLoginRecord().platform);
	}

	public ePlatform getStartPlatform() {
		UserModule module = getOrLoadUserModule();
		return module != null ? module.getStartPlatform() : ePlatform.None;
	}

	public String getRegisterChannelId() {
		return getLoginRecord().getRegChannel();
	}

	/**
	 * 各平台登出后调用：清掉登录记录并通知内部监听
	 */
	public void onLogout() {
		UserModule module = getOrLoadUserModule();
		if (module != null) {
			module.onLogout();
		}
	}

	/**
	 * 用本地记录为当前登录平台重新登录
	 */
	public void autoLogin() {
		// Looked up from the record's platform; None, or a platform whose module is not loaded,
		// gives null.
		UserInnerInterface innerInterface = getPlatformInterface(getLoginPlatform());
		if (FreeLoginUserApiImpl.getInstance().isLoginRecord(getLoginRecord())) {
			// 免登录的记录只是改标为 QQ 或微信，由免登录自己处理
			FreeLoginUserApiImpl.getInstance().loginWithLocalRecord(true);
		} else if (innerInterface != null) {
			innerInterface.loginWithLocalRecord(true);
		} else {
			Logger.d("YSDK_USER", "autoLogin, not logged in");
		}
	}

	private UserInnerInterface getPlatformInterface(ePlatform platform) {
		String name = null;
		if (platform == ePlatform.QQ) {
			name = ModuleManager.YSDK_MODULE_NAME_USER_QQ;
		} else if (platform == ePlatform.WX) {
			name = ModuleManager.YSDK_MODULE_NAME_USER_WX;
		} else if (platform == ePlatform.Guest) {
			name = ModuleManager.YSDK_MODULE_NAME_USER_GUEST;
		}
		// Only QQ, WX and Guest map to module names; any other platform skips the lookup and
		// yields null.
		Module module = name != null ? ModuleManager.getInstance().getModuleByName(name) : null;
		return module instanceof UserInnerInterface ? (UserInnerInterface) module : null;
	}

	private UserModule getOrLoadUserModule() {
		if (mUserModule == null) {
			Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_USER);
			if (module instanceof UserModule) {
				mUserModule = (UserModule) module;
			}
		}
		return mUserModule;
	}
}
