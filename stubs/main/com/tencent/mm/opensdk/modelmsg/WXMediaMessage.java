// Stands in for the WeChat open SDK's media message (a message with one attached object).
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String messageExt;
    public String title;
    public String description;
    /** A small preview picture (JPEG or PNG bytes). */
    public byte[] thumbData;
}
