/*
 * Parses the guest verify-login reply into public fields for the caller. parseJson lets the base
 * class read the common fields, then fills the guest fields only when ret is 0. Any other ret
 * leaves them at their empty defaults and only logs the body. Two optional nested objects are kept
 * as JSONObject values and stay null when absent or blank.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class GuestUserLoginResponse extends HttpResponse {
    private static final String PARAM_FIRST = "first";
    private static final String PARAM_MSG = "msg";
    private static final String PARAM_OPEN_ID = "openid";
    private static final String PARAM_PAY_TOKEN = "openkey";
    private static final String PARAM_PF = "pf";
    private static final String PARAM_PF_KEY = "pfKey";
    private static final String PARAM_REG_CHANNEL = "regChannel";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";
    //对于游客验证，必须返回参数（正确返回ret应该=0)
    public int first;//是否首次游戏玩家
    public String openid= "";//游戏角色 openid
    public String pay_token= "";//支付openkey
    public String pf= "";
    public String pfKey= "";//pf key
    public String regChannel= "";//游客注册渠道号

    private JSONObject mJudgeLoginData;
    private JSONObject mVisitorLoginData;

    @Override
    public void parseJson(SafeJSONObject json) {
        super.parseBaseJson(json);

        // ret is an inherited field, read after parseBaseJson has run.
        if (ret == 0)
            parseGuestUserCheckSuccResponse(json);
        else {
            Logger.w("YSDK_USER_GUEST", json.toString());
        }
    }

    private void parseGuestUserCheckSuccResponse(SafeJSONObject json) {
        // Keys are read in order. A failure on any key stops parsing there and turns the answer
        // into a failure (ret -1), so no half-filled login reaches the caller.
        try {
            first = json.getInt(PARAM_FIRST);
            msg = json.getString(PARAM_MSG);
            openid = json.getString(PARAM_OPEN_ID);
            pay_token = json.getString(PARAM_PAY_TOKEN);
            pf = json.getString(PARAM_PF);
            pfKey = json.getString(PARAM_PF_KEY);
            regChannel = json.getString(PARAM_REG_CHANNEL);

            // getString sits inside the try, so a present key whose text is not valid JSON turns
            // the whole response into ret -1, even though the required fields were already filled.
            if (json.has(PARAM_JUDGE_LOGIN_DATA)) {
                String judgeDataStr = json.getString(PARAM_JUDGE_LOGIN_DATA);
                if (!TextUtils.isEmpty(judgeDataStr) && !"null".equalsIgnoreCase(judgeDataStr)) {
                    mJudgeLoginData = new JSONObject(judgeDataStr);
                }
            }

			if (json.has(PARAM_VISITOR_LOGIN_DATA)) {
				String visitorDataStr = json.optString(PARAM_VISITOR_LOGIN_DATA);
				// The literal text "null" is treated like an absent value, and the field stays
				// null.
				if (!TextUtils.isEmpty(visitorDataStr) && !"null".equalsIgnoreCase(visitorDataStr)) {
					mVisitorLoginData = new JSONObject(visitorDataStr);
				}
			}

            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccResponse: " + json.toString());
            }

        } catch (Throwable e) {
            e.printStackTrace();
            ret = -1;
        }
    }

    /**
     * Null unless the reply carried a non-empty judgeLoginData that is not the text "null".
     */
    public JSONObject getJudgeLoginData() {
        return mJudgeLoginData;
    }

	public JSONObject getVisitorLoginData() {
		return mVisitorLoginData;
	}

}
