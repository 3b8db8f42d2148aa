/*
 * Returns whatever FreeLoginUserApiImpl.getInstance() gives, typed as IFreeLoginUserApi, so
 * callers depend only on the interface.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

/**
 * 免登录公开接口，实现为 FreeLoginUserApiImpl
 */
public class FreeLoginUserApi {

	public static IFreeLoginUserApi getInstance() {
		return FreeLoginUserApiImpl.getInstance();
	}
}
