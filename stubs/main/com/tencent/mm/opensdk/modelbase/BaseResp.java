// Stands in for the WeChat open SDK's response base class (the WeChat app's answer to the game).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0: done; anything else: refused or failed. */
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
}
