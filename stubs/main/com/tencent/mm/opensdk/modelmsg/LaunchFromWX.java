// Stands in for the WeChat open SDK's request from the WeChat app that starts the game.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class LaunchFromWX {
    public static class Req extends BaseReq {
        public String messageExt;
        public String lang;
        public String country;
    }
}
