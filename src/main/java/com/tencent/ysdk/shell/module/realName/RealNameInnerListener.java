/*
 * Callback that receives the result of a real-name registration as a BaseRet.
 */
package com.tencent.ysdk.shell.module.realName;

import com.tencent.ysdk.framework.common.BaseRet;

public interface RealNameInnerListener {
	public void OnRegisterRealNameNotify(BaseRet ret);
}
