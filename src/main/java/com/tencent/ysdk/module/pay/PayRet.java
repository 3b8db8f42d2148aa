package com.tencent.ysdk.module.pay;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * Pay result: ret/flag/msg plus what the billing SDK's answer carries.
 */
public class PayRet extends BaseRet {
    /**
     * The ints start at 0 and the strings empty until the billing answer fills them.
     */
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
