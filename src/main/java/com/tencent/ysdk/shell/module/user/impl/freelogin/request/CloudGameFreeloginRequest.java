/*
 * Builds the body of the cloud check-login request from the login-info JSON and turns both
 * outcomes into a CloudGameFreeloginResponse. The constructor parses loginInfo, adds device,
 * channel, platform, version and app-id fields, and stores the UTF-8 bytes in data. If parsing
 * fails, it reports an event with flag 103101 and sends the raw string unchanged. Success and
 * failure both reach the same handler, which tells them apart by the response's ret.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin.request;

import android.text.TextUtils;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginRet;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGameFreeloginRequest extends HttpRequest {

    private HttpResponseHandler<CloudGameFreeloginResponse> mRspHandler;
    private static final String CMD_CLOUD_LOGIN = "CloudCheckLogin";
    private String mLoginInfo;

    public CloudGameFreeloginRequest(String loginInfo,
                                     HttpResponseHandler<CloudGameFreeloginResponse> rspHandler) {
        super("");
        if (!TextUtils.isEmpty(loginInfo)) {
            try {
                JSONObject loginInfoJson = new JSONObject(loginInfo);
                // opt returns the Object, so String.valueOf turns a number into its text and a
                // missing key into the text "null".
                loginInfoJson.put("hostAppid", String.valueOf(loginInfoJson.opt("hostAppid")));
                loginInfoJson.put("hostUserID", String.valueOf(loginInfoJson.opt("hostUserID")));
                loginInfoJson.put("imei", DeviceUtils.getQImei());
                loginInfoJson.put("channel", YSDKApi.getChannelId());
                loginInfoJson.put("regchannel", YSDKApi.getRegisterChannelId());
                // The value is the start platform's pfStr, then an underscore, then QQ's pfStr.
                loginInfoJson.put("platform",
                        UserApi.getInstance().getStartPlatform().pfStr() + "_" + ePlatform.QQ.pfStr());
                loginInfoJson.put("version", YSDKApi.getVersion());
                loginInfoJson.put("openappid",
                        YSDKSystem.getInstance().getQQAppId());
                loginInfoJson.put(
                        "offerid",
                        FreeLoginUserApiImpl.getInstance()
                                .getOfferId());

                this.mLoginInfo = loginInfoJson.toString();

            } catch (JSONException e) {
                // No request exists yet, so the event's start time is simply the moment of
                // failure.
                long reqStartTime = System.currentTimeMillis();

                FreeLoginRet ret = new FreeLoginRet();
                ret.ret = -1;
                ret.flag = 103101;
                ret.msg = "request exception:" + e.toString() + ", loginInfo:" + loginInfo;

                FreeLoginUserModule.reportFreeLoginEvent(ret, reqStartTime);
                this.mLoginInfo = loginInfo;

                Logger.e("sandbox", e);
            }
        } else {
            // A null or empty loginInfo is passed through without any fields being added.
            this.mLoginInfo = loginInfo;
        }
        this.data = YSDKTextUtils.getBytesUTF8(this.mLoginInfo);
        this.mRspHandler = rspHandler;
    }

    @Override
    protected String getUrl() {
        // Called for each request, so every URL carries a fresh timestamp and the token computed
        // from it.
        return CloudGameRequestHelper.genReqUrl(CMD_CLOUD_LOGIN);
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject data) {
        // Builds the response from the parsed JSON body and the HTTP status.
        CloudGameFreeloginResponse response = new CloudGameFreeloginResponse();
        response.parseSuccessResponse(statusCode, data);

        if (null != mRspHandler) {
            mRspHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int errorCode, String errorMsg) {
        // Failures are wrapped in the same response type, so the handler sees a non-zero ret
        // instead of a separate callback.
        CloudGameFreeloginResponse response = new CloudGameFreeloginResponse();
        response.parseFailureResponse(errorCode, errorMsg);

        if (null != mRspHandler) {
            mRspHandler.onResponse(response);
        }
    }
}
