// Stands in for the billing SDK's (com.tencent.midas) common pay request: the fields the SDK fills in.
package com.tencent.midas.api.request;

/**
 * What one pay order carries: who pays (openId/openKey/pf), where (offerId/zoneId), how much
 * (saveValue) and the game's extras.
 */
public class APMidasBaseRequest {
    public String offerId = "";
    public String openId = "";
    public String openKey = "";
    public String sessionId = "";
    public String sessionType = "";
    public String zoneId = "";
    public String pf = "";
    public String pfKey = "";
    public String saveValue = "";
    public boolean isCanChange = true;
    public int gameLogo;
    public int resId;
    public byte[] resData = new byte[0];
    public String acctType = "";
    public String reserv = "";
    public String remark = "";
    public int mallType;
    public String h5Url = "";
    public MPInfo mpInfo = new MPInfo();
    public ExtendInfo extendInfo = new ExtendInfo();

    /** The pay channel asked for and any discount. */
    public static class MPInfo {
        public String payChannel = "";
        public String discountType = "";
        public String discountUrl = "";
        public String drmInfo = "";
        public String discoutId = "";
        public String extras = "";
    }

    /** How the amount is shown. */
    public static class ExtendInfo {
        public String unit = "";
        public boolean isShowNum = true;
        public boolean isShowListOtherNum = true;
    }
}
