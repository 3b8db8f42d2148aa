// Stands in for the billing SDK's (com.tencent.midas) purchase receipt.
package com.tencent.midas.api.request;

/** The receipt of a paid order: what was bought, the order as JSON and its signature. */
public class APPurchase {
    public String mSku = "";
    public String mOriginalJson = "";
    public String mSignature = "";
}
