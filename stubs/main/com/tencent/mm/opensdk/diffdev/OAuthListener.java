// Stands in for the WeChat open SDK's QR (other-device) sign-in callback; called on the main thread.
package com.tencent.mm.opensdk.diffdev;

public interface OAuthListener {
    void onAuthGotQrcode(String path, byte[] image);

    void onQrcodeScanned();

    /** code is the one-time auth code when errCode is WechatAuth_Err_OK. */
    void onAuthFinish(OAuthErrCode errCode, String code);
}
