/*
 * Parses a login-judgement JSON response into public fields: a result code, a message, a context,
 * a trace id and a list of instruction models, one per element of the instructions array. Parsing
 * is best-effort inside the constructor, so callers must check the fields rather than expect an
 * exception.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl.model;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginJudgeModel {
  private final static String PARAM_RET = "ret";
  private final static String PARAM_MSG = "msg";
  private final static String PARAM_CONTEXT = "context";
  private final static String PARAM_TRACEID = "traceId";
  private final static String PARAM_INSTRUCTIONS = "instructions";

  /**
   * Stays -1 when the input is null or has no "ret" key, which marks that no result was read.
   */
  public int ret = -1;
  public String msg;
  public String context;
  public String traceId;
  public List<SingleInstructionModel> instructionList;

  public LoginJudgeModel(JSONObject jsonObject) {
    if (jsonObject == null) return;
    try {
      // Without "ret", every field keeps its default, even if other keys are present.
      if (!jsonObject.has(PARAM_RET)) return;

      //初始化字段
      ret = jsonObject.optInt(PARAM_RET);
      if (jsonObject.has(PARAM_MSG)) {
        msg = jsonObject.optString(PARAM_MSG);
      }
      if (jsonObject.has(PARAM_TRACEID)) {
        traceId = jsonObject.optString(PARAM_TRACEID);
      }
      if (jsonObject.has(PARAM_CONTEXT)) {
        context = jsonObject.optString(PARAM_CONTEXT);
      }
      if (jsonObject.has(PARAM_INSTRUCTIONS)) {
        JSONArray array = jsonObject.optJSONArray(PARAM_INSTRUCTIONS);
        // An empty or non-array value leaves instructionList null rather than empty, so readers
        // must null-check it.
        if (array != null && array.length() > 0) {
          instructionList = new ArrayList<>();
          for (int i = 0; i < array.length(); i++) {
            SingleInstructionModel model = new SingleInstructionModel(array.getJSONObject(i));
            instructionList.add(model);
          }
        }
      }
    } catch (Throwable e) {
      Logger.e("LoginJudgeModel parse json error");
    }
  }
}
