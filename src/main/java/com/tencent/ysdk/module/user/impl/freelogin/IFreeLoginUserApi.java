/*
 * Contract for the free-login user API. It covers the login-info string written by
 * FreeLoginInfoActivity, whether auto login applies, the platform taken from that info, a debug
 * switch and a pre-login check.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

public interface IFreeLoginUserApi {
	/**
	 * 标记自动登录或者直接进入登录页标志
	 * @return true:需要拉起发登录信息窗口
	 * 		   false:不需要拉窗口
	 */
	public boolean isFreeAutoLoginValid();

	public ePlatform getLoginPlatformFormInfo();

	public String getLoginInfo();

	public void setLoginInfo(String loginInfo);

	/**
	 * 是否开启debug登录
	 * @hide
	 */
	boolean isDebug();

	/**
	 * 登录前预处理
	 */
	public int loginBeforeCheck(ePlatform platform, UserLoginRet userRet);
}
