/*
 * Entry point for the game: init() starts the SDK in a fixed order, and the getters return
 * channel, version and device identifiers from the SDK's singletons.
 */
package com.tencent.ysdk.api;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.ad.ADManager;
import com.tencent.ysdk.shell.module.user.UserApi;

/** The game's entry to the SDK. */
public class YSDKApi {

    /**
     * The start: the game's Activity calls this once in onCreate.
     */
    public static void init(Activity activity) {
        YSDKSystem.getInstance().init(activity);
        // The session is tied to the application context rather than to the Activity.
        YSDKLifeCycle.startSession(activity.getApplicationContext());
        ModuleManager.getInstance().init();
        // Runs only after the module manager has been initialised on the line before.
        ModuleManager.getInstance().checkModuleConfig();
        ADManager.getInstance().initAD();
    }

    public static String getChannelId() {
        return YSDKSystem.getInstance().getChannelId();
    }

    public static String getRegisterChannelId() {
        return UserApi.getInstance().getRegisterChannelId();
    }

    public static String getVersion() {
        return YSDKSystem.getInstance().getVersion();
    }

    public static String getQImei() {
        return DeviceUtils.getQImei();
    }
}
