/*
 * Holds process-wide static settings for the sandbox environment: whether sandbox mode is on, the
 * offer id, a Midas key, the host package name, login state, and session type and id. Other
 * sandbox classes such as SandboxLoginHandler write these values, and SandboxPayModule reads them
 * when it builds a pay request. String fields start as empty strings rather than null.
 */
package com.tencent.ysdk.shell.module.sandbox;

import com.tencent.ysdk.shell.libware.file.Logger;

public class SandboxConfig {

    private static boolean isSandboxEnv = false;

    public static final String TAG = "sandbox";

    public static final String PIN = "<PIN>";
    public static final String ENV = "sandbox";

    private static String sOfferId = "";
    private static String sMidasKey = "";

    private static String sPackageName = "";
    private static boolean sIsLogin = false;

    private static String sSessionType = "";
    private static String sSessionId = "";

    /**
     * Turns sandbox mode on; nothing in this class turns it back off.
     */
    public static void setSandBoxEnv() {
        SandboxConfig.isSandboxEnv = true;
    }

    public static boolean isSandboxEnv() {
        return isSandboxEnv;
    }

    public static void setOfferId(String offerId) {
        Logger.d(TAG, "setOfferId: " + offerId);

        sOfferId = offerId;
    }

    public static String getOfferId() {
        return sOfferId;
    }

    /**
     * Only the fact that a key was set is logged, not its value.
     */
    public static void setMidasKey(String midasKey) {
        Logger.d(TAG, "setMidasKey");
        sMidasKey = midasKey;
    }

    public static String getMidasKey() {
        return sMidasKey;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void setPackageName(String packageName) {
        SandboxConfig.sPackageName = packageName;
    }

    public static void setLogin(boolean isLogin) {
        SandboxConfig.sIsLogin = isLogin;
    }

    public static boolean isLogin() {
        return sIsLogin;
    }

    public static String getSessionType() {
        return sSessionType;
    }

    public static void setSessionType(String sessionType) {
        sSessionType = sessionType;
    }

    public static String getSessionId() {
        return sSessionId;
    }

    public static void setSessionId(String sessionId) {
        sSessionId = sessionId;
    }

}
