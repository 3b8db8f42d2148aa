package com.tencent.ysdk.innerapi;

import android.content.Intent;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/** Bridge from the host's activities into the SDK. */
public class DynamicInnerApi {

    public static void handleIntent(Intent intent) {
        YSDKSystem.getInstance().handleIntent(intent);
    }

    /**
     * False until YSDKSystem.init has set the application context, whatever the build.
     */
    public static boolean isDebugVersion() {
        return YSDKSystem.getInstance().isDebug();
    }
}
