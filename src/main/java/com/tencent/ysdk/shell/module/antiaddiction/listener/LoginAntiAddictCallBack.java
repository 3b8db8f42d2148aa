package com.tencent.ysdk.shell.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Actions the anti-addiction login flow asks the host to perform, including login on a given
 * channel.
 */
public interface LoginAntiAddictCallBack {

  void onVisitorLogin();

  void onRegisterRealName();

  void onRequestLogin(int channel);

  void onExecuteInstruction(AntiAddictRet ret);

}
