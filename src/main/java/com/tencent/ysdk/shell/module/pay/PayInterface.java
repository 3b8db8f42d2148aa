/*
 * Contract the loaded pay module must implement for PayApi to use it. PayApi checks the module
 * with instanceof against this type and forwards its purchase, product-id and environment calls
 * here. setPayEnable, which takes a MsgItem, is the only method PayApi does not call.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

public interface PayInterface {
    /**
     * Log tag shared through the interface, so implementing classes can use it unqualified.
     */
    String LOG_TAG = "YSDK_PAY";

    void recharge(String offerId, String zoneId, boolean
            isCanChange, byte[] withSign, String remark, PayListener payNotify);

    void buyGoods(final String offerId, final String zoneId,
                  final boolean isCanChange, final byte[] withSign, String remark,
                  final PayListener payNotify);

    void buyGoods(final String openId, final PayItem payItem, final String offerId, final byte[] withSign,
                  final boolean isCanChange,
                  final String payChannel, final String extra, final PayListener payNotify);

    void buyGoods(PayBuyGoodsPara buyParam, PayListener payNotify);

    String getProductId(boolean isCanChange, PayItem payItem, String itemIndex,
                        String zoneId);

    void setEnv(String platformEnv);

    void setPayEnable(boolean ysdkEnv, MsgItem msgItem);

    void setLogEnable(boolean isEnable);
}
