// Stands in for the WeChat open SDK's API object.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands a request to the WeChat app; false when it is not installed. */
    boolean sendReq(BaseReq req);

    /** Reads a request or answer the WeChat app put in the intent; false when there is none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
