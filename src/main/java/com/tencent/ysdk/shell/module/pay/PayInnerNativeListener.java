/*
 * Adapts the Java PayListener callback to the native layer by passing each PayRet straight to
 * PayNativeListener.OnPayNotify, logging before and after the call.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.shell.libware.file.Logger;

public class PayInnerNativeListener implements PayListener {

    @Override
    public void OnPayNotify(PayRet ret) {
        Logger.d("YSDK_PAY", "PayNativeListener OnPayNotify start");
        //通过Native回调通知充值结果
        PayNativeListener.OnPayNotify(ret);
        Logger.d("YSDK_PAY", "PayNativeListener OnPayNotify end");
    }
}
