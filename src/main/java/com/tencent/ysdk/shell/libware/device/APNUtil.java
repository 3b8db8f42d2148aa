/*
 * Static helpers that describe the current connection from ConnectivityManager's active
 * NetworkInfo, counting it only when it is connected. Wi-Fi reads as "wifi" in both methods, while
 * other networks give the APN name or the sub-type name.
 */
package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class APNUtil {

    /** "wifi", the mobile APN name (e.g. "cmwap"), or "" with no network. */
    public static String getApnName(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String apn = info.getExtraInfo();
        // Lowercased with Locale.ROOT so the result does not change with the device language.
        return apn == null ? "" : apn.toLowerCase(Locale.ROOT);
    }

    /** "wifi", the mobile sub-type (e.g. "LTE"), or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null service, no active network, or one that isn't connected all count as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }
}
