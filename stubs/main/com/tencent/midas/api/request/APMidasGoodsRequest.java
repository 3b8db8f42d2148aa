// Stands in for the billing SDK's (com.tencent.midas) goods purchase request.
package com.tencent.midas.api.request;

/** A purchase of goods: the product id names what is bought. */
public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int tokenType;
    public String goodsTokenUrl = "";
    public String prodcutId = "";
    public String developerPayload = "";
    public boolean mIsReceiptMode;
}
