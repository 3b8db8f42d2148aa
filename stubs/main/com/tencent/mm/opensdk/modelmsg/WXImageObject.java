// Stands in for the WeChat open SDK's picture attachment (a picture file on the phone).
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;
}
