package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.ysdk.shell.module.user.impl.wx.qrcode.QRCodePresenter;

/**
 * WeChat QR login when the WeChat app is absent: shows the code until a phone scans it; back
 * cancels the login.
 */
public class WXQRCodeActivity extends Activity {
    private IQRCodePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must be in place before the presenter looks them up.
        setContentView(getResources().getIdentifier("com_tencent_ysdk_wx_qrcode", "layout", getPackageName()));
        mPresenter = QRCodePresenter.getInstance(this);
        mPresenter.auth();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back alone does not finish the activity.
        mPresenter.responseAuthCancel();
    }

    @Override
    protected void onDestroy() {
        // endAuth runs before super.onDestroy tears the activity down.
        mPresenter.endAuth();
        super.onDestroy();
    }
}
