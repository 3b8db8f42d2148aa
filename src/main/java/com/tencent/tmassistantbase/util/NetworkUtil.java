package com.tencent.tmassistantbase.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.ysdk.shell.framework.YSDKSystem;

public class NetworkUtil {
    /**
     * The access point name of the active mobile network (e.g. "cmwap"); "" on other networks or
     * with no network.
     */
    public static String getApnName() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Wi-Fi and every other non-mobile network give "".
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        // getExtraInfo() can itself return null when the network reports no APN.
        return info.getExtraInfo();
    }
}
