// Stands in for the WeChat open SDK's QR (other-device) sign-in.
package com.tencent.mm.opensdk.diffdev;

public interface IDiffDevOAuth {
    /** Shows a QR code for the parameters the game's server signed; a phone's WeChat scans it. */
    boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature, OAuthListener listener);

    boolean stopAuth();

    void removeAllListeners();
}
