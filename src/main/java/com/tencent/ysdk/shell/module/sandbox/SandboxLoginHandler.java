/*
 * Switches the SDK into sandbox mode when a parameter map carries a non-empty package name. It
 * copies that name, the current offer id and the login state into SandboxConfig and hides the
 * float menu's sandbox icon.
 */
package com.tencent.ysdk.shell.module.sandbox;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;

import java.util.Map;

public class SandboxLoginHandler {

    public static final String TAG = "sandbox_login";

    public static void handleMarkSandbox(Map params) {
        String packageName = (String)params.get("packageName");
        if(!TextUtils.isEmpty(packageName)){
            SandboxConfig.setSandBoxEnv();
            SandboxConfig.setPackageName(packageName);
            SandboxConfig.setOfferId(YSDKSystem.getInstance().getOfferId());
            // isLogin must be present as a Boolean, because the cast result is unboxed.
            SandboxConfig.setLogin((Boolean)params.get("isLogin"));
            FloatMenu.getMenuInstance().setSandboxIconCanBeShowed(false);
        }
    }

}
