/*
 * Lazily created singleton that forwards real-name calls to whichever registered module implements
 * RealNameInterface. Each public method first resolves the implementation through
 * getOrLoadRealNameInnerInterface, which looks the module up by name in ModuleManager and caches
 * it once found; until then, every call tries again. When no implementation is available, a call
 * only logs a notice and, where a value is expected, returns a fallback.
 */
package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;

@YSDKSupportVersion("1.2.0")
public class RealNameApi {
	private static final String TAG = "YSDK.RealNameApi";
	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully
	 * constructed object.
	 */
	private static volatile RealNameApi instance = null;
	private RealNameInterface realNameInterfaceImp;
	
	private RealNameApi(){
		realNameInterfaceImp = null;
	}
	
	public static RealNameApi getInstance() {
		if (instance == null) {
			synchronized (RealNameApi.class) {
				// The second check inside the lock keeps two threads that both saw null from each
				// creating an instance.
				if (instance == null){
					instance = new RealNameApi();
				}
			}
		}
		return instance;
	}
	
	public void showRegisterPage(ePlatform platform, String openId, String atk, String nickName,
			RealNameInnerListener appRegisterRealNameListener) {
		RealNameInterface imp = getOrLoadRealNameInnerInterface();
		if (imp != null) {
			imp.showRegisterPage(platform, openId, atk, nickName, appRegisterRealNameListener);
		} else {
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("showRegisterPage"));
		}
	}
	
	public ePlatform getUserLoginPlatform(){
		RealNameInterface imp = getOrLoadRealNameInnerInterface();
		if(imp != null){
			return imp.getUserLoginPlatform();
		} else {
			Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getUserLoginPlatform"));
			return ePlatform.None;
		}
	}
	
	public String getUserNickname(){
		RealNameInterface imp = getOrLoadRealNameInnerInterface();
		if(imp != null){
			return imp.getUserNickname();
		} else {
			// The missing-module notice is logged at error level in the two methods above but at
			// debug level here and below; the nickname falls back to an empty string, the platform
			// above to None.
			Logger.d(TAG, CommonUtils.getCommonNotifyMsg("getUserNickname"));
			return "";
		}
	}
	
	public void notifyRegisterRealName(BaseRet ret) {
		RealNameInterface imp = getOrLoadRealNameInnerInterface();
		if (imp != null) {
			imp.notifyRegisterRealNameToLoginModule(ret);
		} else {
			Logger.d(TAG, CommonUtils.getCommonNotifyMsg("notifyRegisterRealName"));
		}		
	}
	
	public void registerRealName(RegisterRealNameRequestPara requestPara, RealNameInnerListener finishListener) {
		RealNameInterface imp = getOrLoadRealNameInnerInterface();
		if (imp != null) {
			imp.registerRealName(requestPara, finishListener);
		} else {
			Logger.d(TAG, CommonUtils.getCommonNotifyMsg("registerRealName"));
		}				
	}

	private RealNameInterface getOrLoadRealNameInnerInterface(){
		if (realNameInterfaceImp != null) {
			return realNameInterfaceImp;
		}

		ModuleManager moduleManager = ModuleManager.getInstance();
		if (moduleManager != null) {
			Module realnameModule = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_REAL_NAME);
			// instanceof is false for null, so a missing module or one of another type leaves the
			// cache empty and null is returned.
			if (realnameModule instanceof RealNameInterface) {
				realNameInterfaceImp = (RealNameInterface) realnameModule;
			}
		}
		return realNameInterfaceImp;
	}
}
