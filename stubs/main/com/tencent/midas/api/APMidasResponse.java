// Stands in for the billing SDK's (com.tencent.midas) pay result.
package com.tencent.midas.api;

import com.tencent.midas.api.request.APPurchase;

/** How a pay order ended: resultCode 0 is paid. */
public class APMidasResponse {
    public static final int PAYRESULT_SUCC = 0;
    public static final int PAYRESULT_ERROR = -1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_PARAMERROR = 3;

    private int resultCode = PAYRESULT_ERROR;
    private int resultInerCode;
    private int realSaveNum;
    private int payChannel;
    private int payState;
    private int provideState;
    private String resultMsg = "";
    private String extendInfo = "";
    private String payReserve1 = "";
    private String payReserve2 = "";
    private String payReserve3 = "";
    private APPurchase receipt;

    public int getResultCode() { return resultCode; }
    public void setResultCode(int v) { resultCode = v; }
    public void setResultInerCode(int v) { resultInerCode = v; }
    public int getRealSaveNum() { return realSaveNum; }
    public void setRealSaveNum(int v) { realSaveNum = v; }
    public int getPayChannel() { return payChannel; }
    public void setPayChannel(int v) { payChannel = v; }
    public int getPayState() { return payState; }
    public void setPayState(int v) { payState = v; }
    public int getProvideState() { return provideState; }
    public void setProvideState(int v) { provideState = v; }
    public String getResultMsg() { return resultMsg; }
    public void setResultMsg(String v) { resultMsg = v; }
    public String getExtendInfo() { return extendInfo; }
    public void setExtendInfo(String v) { extendInfo = v; }
    public String getPayReserve1() { return payReserve1; }
    public void setPayReserve1(String v) { payReserve1 = v; }
    public String getPayReserve2() { return payReserve2; }
    public void setPayReserve2(String v) { payReserve2 = v; }
    public String getPayReserve3() { return payReserve3; }
    public void setPayReserve3(String v) { payReserve3 = v; }
    public void setReceipt(APPurchase v) { receipt = v; }
}
