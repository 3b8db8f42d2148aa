/*
 * Contract a real-name module must meet for RealNameApi to forward to it: showing the register
 * page, reporting login platform and nickname, passing a registration result on, and sending a
 * registration request with a completion listener.
 */
package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;

public interface RealNameInterface {
	String LOG_TAG = "YSDK_RealName";
	void showRegisterPage(ePlatform platform, String openId, String atk, String nickName, RealNameInnerListener appRegisterRealNameListener);
	ePlatform getUserLoginPlatform();
	String getUserNickname();
	void notifyRegisterRealNameToLoginModule(BaseRet ret);
	void registerRealName(RegisterRealNameRequestPara requestPara, RealNameInnerListener finishListener);
}
