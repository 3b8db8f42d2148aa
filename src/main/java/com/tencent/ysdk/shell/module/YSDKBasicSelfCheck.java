/*
 * Checks the host app's own manifest and config against what the SDK needs, reporting each problem
 * through printConfigErrorInfo with a toast. checkBasicInfo runs the permission check first, then
 * the launcher-activity and server-URL checks. Each problem is reported separately, so one run can
 * show several messages.
 */
package com.tencent.ysdk.shell.module;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class YSDKBasicSelfCheck extends BaseModuleSelfCheck {
    public static void checkBasicInfo() {
        checkPermission();
        checkGlobalConfig();
    }

    private static void checkPermission() {
        // Each missing entry is reported on its own. Only the permissions requested in the
        // manifest are compared, not whether they are granted at runtime.
        String[] permissionsNeeded = new String[]{
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE
        };

        PackageManager pm = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String currentPackageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();

        try {

            // GET_PERMISSIONS is needed for requestedPermissions to be filled in on the returned
            // PackageInfo.
            PackageInfo packageInfo = pm.getPackageInfo(currentPackageName, PackageManager.GET_PERMISSIONS);
            List<String> permissionList = Arrays.asList(packageInfo.requestedPermissions);

            for (int i = 0; i < permissionsNeeded.length; i++) {
                if (!permissionList.contains(permissionsNeeded[i])) {
                    printConfigErrorInfo("Missing Android Permission " + permissionsNeeded[i]);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printConfigErrorInfo("Check Permission:PackageManager.NameNotFoundException");
        }
    }

    private static void checkGlobalConfig() {
        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        String currentPackageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();
        // The activity checked is the launcher activity, found through the package's launch
        // intent.
        Intent intent = packageManager.getLaunchIntentForPackage(currentPackageName);
        try {
            String curActivityClass = intent.getComponent().getClassName();
            ActivityInfo ai = YSDKSystem.getInstance()
                    .getApplicationContext()
                    .getPackageManager()
                    .getActivityInfo(new ComponentName(currentPackageName, curActivityClass), PackageManager.GET_META_DATA);

            // A configChanges failure produces two messages: the detailed one from
            // checkConfigChanges and this one.
            if (!checkConfigChanges(ai, curActivityClass)) {
                printConfigErrorInfo("AndroidMainfest: the ScreenOrientation of " + curActivityClass + " is bad");
            }

            // launchMode is compared with the singleTop constant; the message shows the raw int
            // value.
            if (ai.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                printConfigErrorInfo("AndroidMainfest: the launchMode of " + curActivityClass + " should be singleTop, now is:" + ai.launchMode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // With an empty default, a missing YSDK_URL key also fails the check below.
        String url = Config.readConfig("YSDK_URL", "");
        List<String> allow = new ArrayList<>();
        allow.add("https://ysdktest.qq.com");
        allow.add("https://ysdk.qq.com");

        // Exact string match against the two listed addresses, so a trailing slash or an added
        // path makes the check fail.
        if (!allow.contains(url)) {
            printConfigErrorInfo("ysdkconf.ini: the YSDK_URL config is bad, u are usring:" + url);
        }
    }

}
