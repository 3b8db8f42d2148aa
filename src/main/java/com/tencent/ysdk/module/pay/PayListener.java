package com.tencent.ysdk.module.pay;

/**
 * Receives the result of a recharge or goods purchase.
 */
public interface PayListener {
    /**
     * Called with the outcome of one purchase or recharge.
     */
    void OnPayNotify(PayRet ret);
}
