/*
 * Parses the reply to the QQ login verification into public fields: first, regChannel, pf, pfKey,
 * nick_name and two optional nested objects. parseJson reads the shared header first. The fields
 * are filled when ret is 0, and also when flag is 1200, which is additionally logged as
 * User_NotRegisterRealName. Any other reply is only logged. toString appends the main fields to
 * the base string.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class QQUserCheckResponse extends HttpResponse {
    private static final String PARAM_FIRST = "first";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_PFKEY = "pfKey";
    private static final String PARAM_PF = "pf";
    private static final String PARAM_NICK_NAME = "nick_name";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";

    /**
     * String fields start empty rather than null, so callers and toString see "" when parsing is
     * skipped or stops early.
     */
    public String regChannel = "";
    public String pf = "";
    public String pfKey = "";
    public String nick_name = "";
    public int first;
    /**
     * Both objects stay null unless the reply carries non-empty text, other than the word null,
     * that parses as a JSON object.
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    @Override
    public void parseJson(SafeJSONObject jsonObj) {
        super.parseBaseJson(jsonObj);
        if (ret == 0) {
            parseQQUserCheckSuccResponse(jsonObj);
        } else if (1200 == flag) {
            parseQQUserCheckSuccResponse(jsonObj);
            Logger.w("YSDK_USER_QQ", "User_NotRegisterRealName");
        } else {
            Logger.w("YSDK_USER_QQ", jsonObj.toString());
        }
    }

    private void parseQQUserCheckSuccResponse(SafeJSONObject jsonObj) {
        try {
            // The reads run in order, and one failure stops the rest. Earlier values are kept,
            // later fields keep their defaults, and ret is left unchanged.
            first = jsonObj.getInt(PARAM_FIRST);
            regChannel = jsonObj.getString(PARAM_REG_CHANNEL);
            pfKey = jsonObj.getString(PARAM_PFKEY);
            pf = jsonObj.getString(PARAM_PF);
            nick_name = jsonObj.getString(PARAM_NICK_NAME);
            if (jsonObj.has(PARAM_JUDGE_LOGIN_DATA)) {
                String judgeLoginStr = jsonObj.getString(PARAM_JUDGE_LOGIN_DATA);
                // Empty text or the word null is skipped before parsing is attempted. The match
                // ignores case, so "NULL" also leaves judgeLoginData null.
                if (!TextUtils.isEmpty(judgeLoginStr) && !"null".equalsIgnoreCase(judgeLoginStr)) {
                    judgeLoginData = new JSONObject(judgeLoginStr);
                }
            }

            if (jsonObj.has(PARAM_VISITOR_LOGIN_DATA)) {
                String visitorLoginStr = jsonObj.optString(PARAM_VISITOR_LOGIN_DATA);
                if (!TextUtils.isEmpty(visitorLoginStr) && !"null".equalsIgnoreCase(visitorLoginStr)) {
                    visitorLoginData = new JSONObject(visitorLoginStr);
                }
            }

            // The full reply is logged only when YSDKSystem reports debug mode.
            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccResponse: " + jsonObj.toString());
            }

        } catch (Throwable e) {
            Logger.e("QQUserCheckResponse parse json error");
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("&first=" + first);
        str.append("&regChannel=" + regChannel);
        str.append("&pf=" + pf);
        str.append("&pfKey=" + pfKey);
        str.append("&nick_name=" + nick_name);
        return super.toString() + str.toString();
    }

}
