// Stands in for the WeChat open SDK's app message object (extra info the game put in a shared message).
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
