/*
 * Immutable holder that carries one anti-addiction result together with the visitor-login data and
 * the login callback, so all three travel as one value; the fields are set only in the constructor
 * and read through getters.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

public class InnerInstruction {
  private AntiAddictRet mInstruction;
  private LoginAntiAddictCallBack mLoginCallback;
  private VisitorLoginModel mVisitorLoginModel;

  /**
   * The callback comes last in the signature, though its field is declared second; null arguments
   * are stored as given.
   */
  public InnerInstruction(AntiAddictRet instruction, VisitorLoginModel visitorLoginModel, LoginAntiAddictCallBack callBack) {
    mInstruction = instruction;
    mLoginCallback = callBack;
    mVisitorLoginModel = visitorLoginModel;
  }

  public AntiAddictRet getInstruction() {
    return mInstruction;
  }

  public LoginAntiAddictCallBack getLoginCallback() {
    return mLoginCallback;
  }

  public VisitorLoginModel getVisitorLoginModel() {
    return mVisitorLoginModel;
  }
}
