// Stands in for the WeChat open SDK's request base class (a request the WeChat app sends to the game).
package com.tencent.mm.opensdk.modelbase;

/**
 * Unlike the SDK's class, this stub declares no getType() or checkArgs() for a request to
 * override.
 */
public abstract class BaseReq {
    public String transaction;
    public String openId;
}
