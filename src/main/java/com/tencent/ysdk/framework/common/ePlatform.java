/*
 * Lists the login platforms, each with a number, a short pf string and a display name. getEnum
 * maps a stored number back to a platform.
 */
package com.tencent.ysdk.framework.common;

/**
 * Login platform. val() is the number kept in BaseRet.platform; free-login records use 8.
 */
public enum ePlatform {
    /**
     * None (0) is BaseRet's default platform and getEnum's fallback.
     */
    None(0, "none", "None"),
    QQ(1, "qq", "QQ"),
    WX(2, "wx", "WX"),
    Guest(7, "guest", "Guest"),
    FreeLogin(8, "freelogin", "FreeLogin");

    private final int mVal;
    private final String mPfStr;
    private final String mPlatformStr;

    ePlatform(int val, String pfStr, String platformStr) {
        mVal = val;
        mPfStr = pfStr;
        mPlatformStr = platformStr;
    }

    public int val() {
        return mVal;
    }

    public String pfStr() {
        return mPfStr;
    }

    public String platformStr() {
        return mPlatformStr;
    }

    /**
     * Unknown values give None, never null.
     */
    public static ePlatform getEnum(int val) {
        // A linear scan over all values: getEnum(7) gives Guest, and getEnum(3) matches nothing
        // and gives None.
        for (ePlatform platform : values()) {
            if (platform.mVal == val) {
                return platform;
            }
        }
        return None;
    }
}
