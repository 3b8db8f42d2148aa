/*
 * Declares the native entry point that receives pay results from Java.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.pay.PayRet;

public class PayNativeListener {
    /**
     * 充值Native回调
     *
     * @param payRet 充值回调结果
     */
    public static native void OnPayNotify(PayRet payRet);
}
