/*
 * Parsed reply of the cloud check-login call. parseJson reads the top-level code into ret and
 * errmsg into msg, then reads ret and errmsg from the nested data object. A JSONException stops
 * parsing at the failing step: fields read before it keep their values, and later ones stay at
 * their defaults.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginResponse extends HttpResponse {
    public static final String HTTP_RESP_PARAM_RET = "code";
    public static final String HTTP_RESP_PARAM_ERR_MSG = "errmsg";
    public static final String HTTP_RESP_PARAM_DATA = "data";

    public static final String HTTP_RESP_PARAM_SUBCODE = "subcode";
    public static final String HTTP_RESP_PARAM_BODY_CODE = "ret";
    public static final String HTTP_RESP_PARAM_BODY_ERR_MSG = "errmsg";


    public JSONObject mDataJson;
    public int dataRet;
    public String dataErrMsg;


    public void parseJson(SafeJSONObject json) {
        // A null json is logged as an empty string, and no fields are set.
        Logger.d(FreeLoginUserModule.LOG_TAG, "parseJson:" + (json != null ? json.toString() : ""));

        if (json != null) {
            try {
                // getInt throws when code is missing or not numeric, so in that case msg and all
                // the data fields are left unset.
                ret = json.getInt(HTTP_RESP_PARAM_RET);
                msg = json.optString(HTTP_RESP_PARAM_ERR_MSG);

                // Missing data leaves ret and msg set, but mDataJson stays null and dataRet stays
                // 0.
                mDataJson = json.getJSONObject(HTTP_RESP_PARAM_DATA);
                dataRet = mDataJson.getInt(HTTP_RESP_PARAM_BODY_CODE);
                dataErrMsg = mDataJson.getString(HTTP_RESP_PARAM_BODY_ERR_MSG);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public String toString() {
        return "CloudGameFreeloginResponse{" +
                "dataRet=" + dataRet +
                ", dataErrMsg='" + dataErrMsg + '\'' +
                ", mDataJson=" + mDataJson +
                ", ret=" + ret +
                ", flag=" + flag +
                ", msg='" + msg + '\'' +
                '}';
    }
}
