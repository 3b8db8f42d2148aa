/*
 * Static package lookups for the current app or a named app: version name, version code, label and
 * install check, plus a dotted version comparator. The lookups return "" or 0 for an unknown
 * package instead of throwing. getPackageName caches its first result in a static field.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 *
 * 描述：应用程序包的工具类
 */
public class PackageUtils {

    /**
     * An empty value means the name has not been cached yet.
     */
    private static String mPackageName = "";

    /**
     * 获取手机上已安装程序的版本名称
     *
     * @return 返回程序版本名
     */
    public static String getAppVersionName(Context context) {
        return getAppVersionName(context, context.getPackageName());
    }

    /**
     * 获取手机上已安装程序的版本名称
     *
     * @return 返回程序版本名
     */
    public static String getAppVersionName(Context context, String packName) {
        // An unknown package throws NameNotFoundException, which is swallowed, and "" is returned.
        // A package whose versionName is null returns null.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (pm != null) {
                packageInfo = pm.getPackageInfo(packName, 0);
            }
            if (packageInfo != null) {
                return packageInfo.versionName;
            } else {
                return "";
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * 获取手机上已安装程序的版本号code
     *
     * @return 返回程序版本号code
     */
    public static int getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /**
     * 获取手机上已安装程序的版本号code
     *
     * @return 返回程序版本号code
     */
    public static int getAppVersionCode(Context context, String packName) {
        // Returns 0 for an unknown package or a missing PackageManager.
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = null;
            if (pm != null) {
                packageInfo = pm.getPackageInfo(packName, 0);
            }
            if (packageInfo != null) {
                return packageInfo.versionCode;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Only NameNotFoundException is caught; in that case "" is returned.
     */
    public static String getAppName(Context context) {
        String appName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo ai = pi.applicationInfo;
            appName = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Returns 1, -1 or 0, and 0 when either argument is null. Dot-separated segments are compared
     * pairwise, and the shorter version is padded with "0". For example, "1.10" vs "1.9" compares
     * "10" with "9", and the longer length wins, giving 1. "1.0" vs "1" compares "0" with the
     * padded "0", giving 0.
     */
    public static int compareVersion(String version1, String version2) {
        if (version1 == null || version2 == null) {
            return 0;
        }
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int result = 0;
        int i = 0;
        int j = 0;
        int len = versionArr1.length;
        // i and j always advance together, so they index the same segment position in both arrays.
        while (i < len || j < versionArr2.length) {
            result = PackageUtils.compare((i < versionArr1.length) ? versionArr1[i] : "0", (j < versionArr2.length) ? versionArr2[j] : "0");
            if (result != 0) {
                break;
            }
            i++;
            j++;
        }
        return result;
    }

    /**
     * After stripping leading zeros, a longer segment counts as larger, and equal lengths are
     * compared character by character. For example, "007" vs "7" is 0. Non-digit characters are
     * compared by char code.
     */
    private static int compare(String version1, String version2) {
        String removedVersion1 = (removeFrontZero(version1));
        String removedVersion2 = (removeFrontZero(version2));
        if (removedVersion1.length() > removedVersion2.length()) {
            return 1;
        } else if (removedVersion1.length() < removedVersion2.length()) {
            return -1;
        } else {
            for (int i = 0; i < removedVersion1.length(); i++) {
                char ch1 = removedVersion1.charAt(i);
                char ch2 = removedVersion2.charAt(i);
                if (ch1 - ch2 > 0) {
                    return 1;
                } else if (ch1 - ch2 < 0) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * An all-zero segment becomes "", so "0" and "00" compare as equal.
     */
    private static String removeFrontZero(String version) {
        int i = 0;
        while (i < version.length()) {
            if (version.charAt(i) == '0') {
                i++;
            } else {
                break;
            }
        }
        return version.substring(i);
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isInstalledApp(Context context, String packageName) {
        // Any exception, including an unknown package, counts as not installed.
        boolean isInstalled = true;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                isInstalled = false;
            }
        } catch (Exception e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public static String getPackageName(Context context) {
        if (!TextUtils.isEmpty(mPackageName)) {
            return mPackageName;
        }
        // After the first call, the context argument is ignored.
        mPackageName = context.getPackageName();
        return mPackageName;
    }
}
