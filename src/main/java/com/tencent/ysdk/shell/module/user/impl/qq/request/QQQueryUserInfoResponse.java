/*
 * Holds the result of a QQ profile lookup in a UserInnerPersonInfo whose openId is set at
 * construction. parseJson reads the shared header through parseBaseJson. Only when ret is 0 does
 * it copy nickname, gender, avatar, an optional user id and the location into info and store it
 * through QQUserTableModel. Any other ret is only logged as a warning. toString appends the
 * profile fields to the base string.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;

import org.json.JSONException;

public class QQQueryUserInfoResponse extends HttpResponse {

    private static final String PARAM_NICKNAME = "nickname";
    private static final String PARAM_GENDER = "gender";
    private static final String PARAM_USERID = "user_id";
    private static final String PARAM_PICTURE = "figureurl";
    private static final String PARAM_CITY = "city";
    private static final String PARAM_PROVINCE = "province";
    private static final String PARAM_COUNTRY = "country";
    private static final String PARAM_QQ_AVATAR = "qq_face_url";

    /**
     * Public and filled in place by parsing, so callers read the profile from here after the
     * response is handed over.
     */
    public UserInnerPersonInfo info = new UserInnerPersonInfo();

    public QQQueryUserInfoResponse(String openId) {
        info.openId = openId;
    }

    @Override
    public void parseJson(SafeJSONObject jsonObj) {
        super.parseBaseJson(jsonObj);
        if (ret == 0) {
            parseQQQueryUserInfoResponse(jsonObj);
        } else {
            Logger.w(jsonObj.toString());
        }
    }

    private void parseQQQueryUserInfoResponse(SafeJSONObject jsonObj) {
        // If a read throws, fields assigned before it keep their values, savePersonInfo is
        // skipped and the answer becomes a failure (ret -1).
        try {
            info.nickName = jsonObj.getString(PARAM_NICKNAME);
            info.gender = jsonObj.getString(PARAM_GENDER);
            String pictureURL;
            // qq_face_url wins whenever the key is present; figureurl is read only when it is
            // absent.
            if (jsonObj.has(PARAM_QQ_AVATAR)) {
                pictureURL = jsonObj.getString(PARAM_QQ_AVATAR);
            } else {
                pictureURL = jsonObj.getString(PARAM_PICTURE);
            }

            // A single URL is passed in for the QQ platform; toString later reports pictureSmall,
            // pictureMiddle and pictureLarge from info.
            info.setPicURLs(ePlatform.QQ, pictureURL);
            // user_id is optional, so a missing key leaves userId as it was instead of ending the
            // parse early.
            if (jsonObj.has(PARAM_USERID)) {
                info.userId = jsonObj.getString(PARAM_USERID);
            }
            info.country = jsonObj.getString(PARAM_COUNTRY);
            info.city = jsonObj.getString(PARAM_CITY);
            info.province = jsonObj.getString(PARAM_PROVINCE);
            Logger.d("YSDK_USER_QQ", info.toString());
            QQUserTableModel.savePersonInfo(info);
        } catch (JSONException e) {
            e.printStackTrace();
            ret = -1;
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Each field starts with '&', so the result chains after the base class string as
        // key=value pairs; fields never parsed print as null.
        str.append("&nickName=" + info.nickName);
        str.append("&gender=" + info.gender);
        str.append("&pictureSmall=" + info.pictureSmall);
        str.append("&pictureMiddle=" + info.pictureMiddle);
        str.append("&pictureLarge=" + info.pictureLarge);
        str.append("&province=" + info.province);
        str.append("&country=" + info.country);
        str.append("&city=" + info.city);
        return super.toString() + str.toString();
    }
}
