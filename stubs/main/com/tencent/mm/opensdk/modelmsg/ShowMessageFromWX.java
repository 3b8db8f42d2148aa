// Stands in for the WeChat open SDK's request from the WeChat app to show a message in the game.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class ShowMessageFromWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public String lang;
        public String country;
    }
}
