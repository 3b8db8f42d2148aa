package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Actions the anti-addiction login flow asks the host to perform, including a new login with a
 * given visitor switch.
 */
public interface LoginAntiAddictCallBack {

  void onVisitorLogin();

  void onRegisterRealName();

  void onRequestLogin(int visitorSwitch);

  void onExecuteInstruction(AntiAddictRet ret);

}
