/*
 * Parses the visitor-login configuration JSON into public fields: a switch, a login state, two
 * URLs, and a login-judgement result that arrives as a JSON string and is parsed into a nested
 * LoginJudgeModel. Errors are logged and swallowed, leaving defaults in place.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import android.text.TextUtils;

import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONObject;

public class VisitorLoginModel {
  private final static String PARAM_VISITOR_SWITCH = "visitorSwitch";
  private final static String PARAM_VISITOR_LOGIN_URL = "visitorLoginUrl";
  private final static String PARAM_VISITOR_LOGIN_STATE = "visitorLoginState";
  private final static String PARAM_VISITOR_GUIDE_URL = "visitorLoginConfirmUrl";
  private final static String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";

  /**
   * -1 means the object was null or had no "visitorSwitch"; in that case no other key is read.
   */
  public int visitorSwitch = -1;
  public String visitorLoginUrl;
  /**
   * Also -1 when its own key is absent, whatever the switch value is.
   */
  public int visitorLoginState = -1;
  public String visitorGuideUrl;
  public LoginJudgeModel loginJudgeModel;

  public VisitorLoginModel(JSONObject jsonObject) {
    if (jsonObject == null) return;
    try {
      if (!jsonObject.has(PARAM_VISITOR_SWITCH)) return;

      visitorSwitch = jsonObject.optInt(PARAM_VISITOR_SWITCH);

      if (jsonObject.has(PARAM_VISITOR_LOGIN_URL)) {
        visitorLoginUrl = jsonObject.optString(PARAM_VISITOR_LOGIN_URL);
      }

      if (jsonObject.has(PARAM_VISITOR_LOGIN_STATE)) {
        visitorLoginState = jsonObject.optInt(PARAM_VISITOR_LOGIN_STATE);
      }

      if (jsonObject.has(PARAM_VISITOR_GUIDE_URL)) {
        visitorGuideUrl = jsonObject.optString(PARAM_VISITOR_GUIDE_URL);
      }

      if (jsonObject.has(PARAM_JUDGE_LOGIN_DATA)) {
        String judgeLoginData = jsonObject.optString(PARAM_JUDGE_LOGIN_DATA);
        if (!TextUtils.isEmpty(judgeLoginData)) {
          // The nested data is a string, not an object, so it needs a second parse; malformed text
          // throws here, is caught below, and loginJudgeModel stays null.
          JSONObject loginJudge = new JSONObject(judgeLoginData);
          loginJudgeModel = new LoginJudgeModel(loginJudge);
        }
      }
    } catch (Throwable e) {
      Logger.e("VisitorLoginModel parse json error");
    }
  }
}
