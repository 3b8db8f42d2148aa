/*
 * Turns a profile reply into a UserInnerPersonInfo and saves it through WXUserTableModel.
 * parseJson first lets the base class read the common fields. Profile fields are parsed only when
 * ret is 0; any other ret just logs the raw JSON. The public userInfo object is filled in place,
 * so callers read it after parsing.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;

import org.json.JSONException;

public class WXUserInfoResponse extends HttpResponse {
    private static final String PARAM_USERID = "unionid";
    private static final String PARAM_OPENID = "openid";
    private static final String PARAM_NICKNAME = "nickname";
    private static final String PARAM_PICTURE = "picture";
    private static final String PARAM_GENDER = "sex";
    private static final String PARAM_PROVINCE = "province";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_COUNTRY = "country";

    /**
     * Created with the response, so it is never null, even when parsing is skipped or stops early.
     */
    public UserInnerPersonInfo userInfo = new UserInnerPersonInfo();

    @Override
    public void parseJson(SafeJSONObject jsonObject) {
        super.parseBaseJson(jsonObject);
        if (ret == 0)
            parseWXUserInfoResponse(jsonObject);
        else
            Logger.w("YSDK_USER_WX", jsonObject.toString());
    }

    private void parseWXUserInfoResponse(SafeJSONObject jsonObject) {
        Logger.w("YSDK_USER_WX", "parseWXUserInfoResponse");
        try {
            userInfo.nickName = jsonObject.getString(PARAM_NICKNAME);
            userInfo.openId = jsonObject.getString(PARAM_OPENID);
            // A gender value of "2" maps to the female label; any other value, including "1" or
            // "0", maps to the male label.
            userInfo.gender = "2".equals(jsonObject.getString(PARAM_GENDER)) ? "女" : "男";

            String picture = jsonObject.getString(PARAM_PICTURE);
            userInfo.setPicURLs(ePlatform.WX, picture);

            // unionid is optional. When it is absent, userId keeps whatever default
            // UserInnerPersonInfo gives it.
            if (jsonObject.has(PARAM_USERID)) {
                userInfo.userId = jsonObject.getString(PARAM_USERID);
            }

            userInfo.province = jsonObject.getString(PARAM_PROVINCE);
            userInfo.city = jsonObject.getString(PARAM_CITY);

            // Cleared before the optional read, so a reply without country leaves an empty string.
            userInfo.country = "";

            if (jsonObject.has(PARAM_COUNTRY)) {
                userInfo.country = jsonObject.getString(PARAM_COUNTRY);
            }

            Logger.d("YSDK_USER_WX", userInfo.toString());
            // Saving is the last step, so it runs only if every required read above succeeded. A
            // JSONException skips the save and leaves userInfo partly filled.
            WXUserTableModel.savePersonInfo(userInfo);
        } catch (JSONException e) {
            Logger.e("YSDK_USER_WX", "JSONException : " + jsonObject.toString());
            e.printStackTrace();
        }
    }

    /**
     * Starts with the base class text, then appends the profile summary.
     */
    public String toString() {
        String strJson="WXUserInfoResponse json: ";
        strJson+="&userInfo="+userInfo.toString();

        StringBuilder builder = new StringBuilder();
        builder.append(super.toString());
        builder.append(strJson);
        return builder.toString();

    }
}
