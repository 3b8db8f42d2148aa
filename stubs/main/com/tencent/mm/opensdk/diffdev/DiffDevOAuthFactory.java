// Stands in for the WeChat open SDK's QR (other-device) sign-in factory.
package com.tencent.mm.opensdk.diffdev;

import com.tencent.mm.opensdk.openapi.WXApp;

public class DiffDevOAuthFactory {
    public static IDiffDevOAuth getDiffDevOAuth() {
        return new WXApp.QRAuth();
    }
}
