package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One element of the login judgement's "instructions" array. The int defaults to -1 and the
 * strings to null when their keys are absent.
 */
public class SingleInstructionModel {
  private final static String PARAM_TYPE = "type";
  private final static String PARAM_TITLE = "title";
  private final static String PARAM_MSG = "msg";
  private final static String PARAM_URL = "url";

  public int type = -1;
  public String title;
  public String msg;
  public String url;

  public SingleInstructionModel(JSONObject jsonObject) {
    // A null object leaves every field at its default.
    if (jsonObject == null) return;
    // has() guards each key so an absent key keeps -1 or null rather than optInt's 0 or
    // optString's empty string.
    if (jsonObject.has(PARAM_TYPE)) {
      type = jsonObject.optInt(PARAM_TYPE);
    }
    if (jsonObject.has(PARAM_TITLE)) {
      title = jsonObject.optString(PARAM_TITLE);
    }
    if (jsonObject.has(PARAM_MSG)) {
      msg = jsonObject.optString(PARAM_MSG);
    }
    if (jsonObject.has(PARAM_URL)) {
      url = jsonObject.optString(PARAM_URL);
    }
  }
}
