/*
 * Holds the reply to both WeChat login requests: tokens, expiry, open id, registration channel, pf
 * values, nickname, check flag and two optional nested objects. parseJson lets the base class read
 * ret and flag first. It then parses the login fields when ret is 0 or flag is 1200, and logs the
 * raw reply in every other case. Callers read the public fields after parsing; any field that was
 * not parsed keeps its initial default.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class WXUserLoginResponse  extends HttpResponse{
    public String accessToken = "";
    public int expired;
    public String refreshToken = "";
    public String openid = "";
    public int first;
    public String regChannel="";
    public String pfKey = "";
    public String pf = "";
    public String nick_name = "";
    /**
     * Stays -1 when the reply has no checkTokenFlag key or parsing stops before reaching it.
     */
    public int checkTokenFlag=-1;
    /**
     * Null unless the reply carries a non-empty judgeLoginData value that parses as an object.
     * visitorLoginData follows the same rule.
     */
    public JSONObject judgeLoginData;
    public JSONObject visitorLoginData;

    public static final String PARAM_ACCESS_TOKEN = "atk";
    public static final String PARAM_EXPIRED = "atk_expire";
    public static final String PARAM_REFRESH_TOKEN = "rtk";
    public static final String PARAM_OPEN_ID = "openid";
    public static final String PARAM_FIRST = "first";
    public static final String PARAM_REG_CHANNEL="regChannel";
    public static final String PARAM_PF_KEY = "pfKey";
    private static final String PARAM_NICK_NAME = "nick_name";
    public static final String PARAM_PF = "pf";
    public static final String PARAM_CHECK_TOKEN_FLAG = "checkTokenFlag";
    private static final String PARAM_JUDGE_LOGIN_DATA = "judgeLoginData";
    private static final String PARAM_VISITOR_LOGIN_DATA = "visitorLoginData";


    @Override
    public void parseJson(SafeJSONObject objData) {

        super.parseBaseJson(objData);
        if (ret == 0)
            parseWXFirstLoginResponse(objData);
        else if(1200 == flag){
            parseWXFirstLoginResponse(objData);
            Logger.w("YSDK_USER_WX", "User_NotRegisterRealName");
        }else
            Logger.w("YSDK_USER_WX", objData.toString());
    }

    private void parseWXFirstLoginResponse(JSONObject obj) {
        Logger.d("YSDK_USER_WX", "parseWXFirstLoginResponse");
        try {
            // Required keys are read in this order. If one read throws, the catch ends parsing and
            // every later field keeps its default. For example, a missing pf leaves pf and
            // nick_name empty and checkTokenFlag at -1, while the tokens, open id and pfKey are
            // already set.
            accessToken = obj.getString(PARAM_ACCESS_TOKEN);
            expired = obj.getInt(PARAM_EXPIRED);
            first = obj.getInt(PARAM_FIRST);
            openid = obj.getString(PARAM_OPEN_ID);
            refreshToken = obj.getString(PARAM_REFRESH_TOKEN);
            regChannel=obj.getString(PARAM_REG_CHANNEL);
            pfKey = obj.getString(PARAM_PF_KEY);
            pf = obj.getString(PARAM_PF);

            nick_name = obj.getString(PARAM_NICK_NAME);
            if (obj.has(PARAM_CHECK_TOKEN_FLAG)) {
                checkTokenFlag = obj.getInt(PARAM_CHECK_TOKEN_FLAG);
            } else {
                checkTokenFlag = -1;
            }
            
            if (obj.has(PARAM_JUDGE_LOGIN_DATA)) {
				String judgeDataStr = obj.getString(PARAM_JUDGE_LOGIN_DATA);
				// Empty text and the text null are skipped, since neither parses as an object. Any
				// other text that fails to parse throws into the catch below.
				if(!TextUtils.isEmpty(judgeDataStr) && !"null".equalsIgnoreCase(judgeDataStr)){
				    judgeLoginData = new JSONObject(judgeDataStr);
				}
            }

            if (obj.has(PARAM_VISITOR_LOGIN_DATA)) {
                // Reads with optString, though the has check above already guarantees the key
                // exists.
                String visitorDataStr = obj.optString(PARAM_VISITOR_LOGIN_DATA);
                if(!TextUtils.isEmpty(visitorDataStr) && !"null".equalsIgnoreCase(visitorDataStr)){
                    visitorLoginData = new JSONObject(visitorDataStr);
                }
            }

            if (YSDKSystem.getInstance().isDebug()) {
                Logger.d("YSDK_RSP", "parseQQUserCheckSuccResponse: " + obj.toString());
            }

            Logger.d("YSDK_USER_WX", "checkTokenFlag : " + checkTokenFlag);
        } catch (Throwable e) {
            Logger.e("YSDK_USER_WX", "JSONException : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Starts with the base class text, then lists each scalar login field. The judge and visitor
     * objects are not included.
     */
    public String toString() {
        String strJson="WXFirstLoginResponse json: ";
        strJson+="&accessToken="+accessToken;
        strJson+="&expired="+expired;
        strJson+="&refreshToken="+refreshToken;
        strJson+="&openid="+openid;
        strJson+="&first="+first;
        strJson+="&regChannel="+regChannel;
        strJson+="&pfKey="+pfKey;
        strJson+="&pf="+pf;
        strJson+="&nickname="+nick_name;
        strJson+="&checkTokenFlag="+checkTokenFlag;
        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(strJson);
        return builder.toString();

    }
}
