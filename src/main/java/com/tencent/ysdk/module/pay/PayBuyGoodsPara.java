package com.tencent.ysdk.module.pay;

/**
 * The parameters of the positional buyGoods forms in one object.
 */
public class PayBuyGoodsPara {
    public String userKey = "";
    public PayItem payItem;
    public String offerId = "";
    public String zoneId = "";
    public boolean isCanChange;
    /**
     * payItem and sign start null; every String field starts empty.
     */
    public byte[] sign;
    public String remark = "";
    public String payChannel = "";
    public String extra = "";
}
