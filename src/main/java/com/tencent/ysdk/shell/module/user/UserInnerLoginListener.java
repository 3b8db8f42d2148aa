/*
 * Callback through which SDK-internal modules receive login results.
 */
package com.tencent.ysdk.shell.module.user;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * SDK 内部模块的登录监听，每次登录通知都会回调（不区分登录平台）
 */
public interface UserInnerLoginListener {

	public void OnLoginNotify(UserLoginRet ret);
}
