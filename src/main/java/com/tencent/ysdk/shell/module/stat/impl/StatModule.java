/*
 * Registered under the name stat, this module initialises the analytics UserAction in init and
 * forwards events to it. The short reportEvent form passes true for the Java flag and -1 for both
 * time taken and size. It also reads the device's first IMEI and switches the analytics strategy
 * on or off.
 */
package com.tencent.ysdk.shell.module.stat.impl;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatInterface;

import java.util.Map;

/**
 * The "stat" module: hands events to the analytics SDK's UserAction.
 */
public class StatModule extends Module implements StatInterface {
    private static final String TAG = "YSDK_Stat";

    public StatModule() {
        name = "stat";
    }

    @Override
    public void init() {
        // Uses the application context held by YSDKSystem, so that context must already be set
        // when init runs.
        UserAction.initUserAction(YSDKSystem.getInstance().getApplicationContext());
        Logger.d(TAG, "StatModule init");
    }

    @Override
    public boolean reportEvent(String eventName, boolean typeJava, long timeTaken, long size,
                               Map<String, String> param, Map<String, String> eventInfos, boolean realtime) {
        // eventInfos are already part of param (StatHelper puts them in before the common keys).
        return UserAction.onUserAction(eventName, typeJava, timeTaken, size, param, realtime);
    }

    @Override
    public boolean reportEvent(String eventName, Map<String, String> param, boolean realtime) {
        return UserAction.onUserAction(eventName, true, -1, -1, param, realtime);
    }

    @Override
    public String getIMEI() {
        String[] imeis = DeviceUtils.getImeis(YSDKSystem.getInstance().getApplicationContext());
        // Falls back to the empty string when the lookup returns null or an empty array; otherwise
        // the first entry is used.
        return imeis != null && imeis.length > 0 ? imeis[0] : "";
    }

    @Override
    public void switchBeaconStrategy(boolean isOn) {
        UserAction.setStrategyOn(isOn);
    }
}
