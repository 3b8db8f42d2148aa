/*
 * Fetches the signed parameters for WeChat QR login from the backend. requestForAuthParam builds a
 * scan request from the WeChat and QQ app ids, a random nonce and a timestamp in seconds, and
 * passes it to YSDKServer. The inner handler later sends the response to whatever callback is in
 * the callBack field at that moment. A second request made before the first response arrives
 * therefore replaces the callback for both responses.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForLoginCodeRequest;
import com.tencent.ysdk.shell.module.user.impl.wx.request.WXUserScanForLoginResponse;

import java.util.Random;

/**
 * 请求后台数据
 */

public class QRCodeModel {

    private QRCodePresenter qrCodePresenter;
    /**
     * Set on each request and read by WXScanLoginResponseHandler when a response arrives, not
     * captured per request.
     */
    private AuthParamCallBack callBack;


    public QRCodeModel(QRCodePresenter qrCodePresenter) {
        this.qrCodePresenter = qrCodePresenter;
    }

    //从后台请求授权参数
    public void requestForAuthParam(AuthParamCallBack callback) {

        this.callBack = callback;

        String appId = YSDKSystem.getInstance().getWXAppId();
        String openAppId = YSDKSystem.getInstance().getQQAppId();
        // The seed is the current millisecond, so two calls in the same millisecond produce the
        // same nonce.
        String nonceStr = String.valueOf(new Random(System.currentTimeMillis()).nextLong());
        // Whole seconds since the epoch, for example 12345678 ms becomes "12345".
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String scope = "snsapi_userinfo,snsapi_friend,snsapi_message";
        HttpResponseHandler<WXUserScanForLoginResponse> handler = new WXScanLoginResponseHandler();
        WXUserScanForLoginCodeRequest scanRequest = new WXUserScanForLoginCodeRequest(appId, openAppId, scope, nonceStr, timeStamp, handler);
        YSDKServer.getInstance().doRequest(scanRequest);
    }



    private class WXScanLoginResponseHandler implements HttpResponseHandler<WXUserScanForLoginResponse> {

        @Override
        public void onResponse(WXUserScanForLoginResponse response) {
            Logger.d("QRCode", response.toString());
            // Only ret 0 counts as success; any other value reports flag and msg to the callback,
            // not ret itself.
            if (response.ret == 0) {
                callBack.onSuccess(response.appid, response.scope, response.noncestr, response.timestamp, response.signature);
            } else {
                callBack.onError(response.flag, response.msg);
            }
        }
    }

    public interface AuthParamCallBack {

        void onSuccess(String appId, String scope, String nonceStr, String timestamp, String signature);

        void onError(int errCode, String errMsg);
    }

}
