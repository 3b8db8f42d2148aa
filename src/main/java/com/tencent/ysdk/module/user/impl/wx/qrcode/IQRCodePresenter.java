package com.tencent.ysdk.module.user.impl.wx.qrcode;

/**
 * WeChat QR login: auth() starts it, responseAuthCancel() answers a cancel, endAuth() ends it.
 */
public interface IQRCodePresenter {
    void auth();

    /**
     * Called as the hosting activity is destroyed, ending the flow.
     */
    void endAuth();

    void responseAuthCancel();
}
