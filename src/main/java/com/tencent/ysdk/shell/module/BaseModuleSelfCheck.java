/*
 * Shared helpers that module self-checks use to inspect the host app's manifest entries and report
 * mismatches. Each failed check goes through printConfigErrorInfo. That method logs under
 * YSDK_CHECK and by default also shows a long toast on the application context, so callers must
 * run where a toast can be shown. The check methods return false on failure so a caller can add
 * its own message. queryIntentFilter only logs and shows no toast.
 */
package com.tencent.ysdk.shell.module;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.List;

public abstract class BaseModuleSelfCheck {

    public static final String LOG_TAG = "YSDK_CHECK";

    /**
     * Shows a toast as well as logging; call the two-argument form with false to log only.
     */
    public static void printConfigErrorInfo(String errInfo) {
        printConfigErrorInfo(errInfo, true);
    }

    public static void printConfigErrorInfo(String errInfo, boolean useToast) {
        Logger.e(LOG_TAG, "YSDK Error: " + errInfo);
        if (useToast) {
            Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), "YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: " + errInfo, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 目前不检查orientation配置，总是通过
     */
    protected static boolean checkScreenOrientation(ActivityInfo definedInfo, String activityName) {
        return true;
    }

    protected static boolean checkConfigChanges(ActivityInfo definedInfo, String activityName) {
        // Below API 13 (HONEYCOMB_MR2) the screenSize flag is left out of the required set; from
        // that version on all three flags must be declared.
        int requestedConfigs = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
                ? (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN)
                : (ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE | ActivityInfo.CONFIG_KEYBOARD_HIDDEN);

        // Mask test: every required bit must be set, and extra bits are allowed. Example:
        // declaring orientation|keyboardHidden on API 21 leaves CONFIG_SCREEN_SIZE out of the
        // masked value, so it differs from the required set and the check fails.
        if ((definedInfo.configChanges & requestedConfigs) != requestedConfigs) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName + " must be orientation|keyboardHidden");
            } else {
                printConfigErrorInfo("AndroidMainfest: the configChanges of " + activityName
                        + " must be orientation|screenSize|keyboardHidden");
            }
            return false;
        }

        return true;
    }

    protected static boolean checkActivityTheme(ActivityInfo definedInfo, String activityName) {
        // Exact match on the theme resource id, so a custom theme derived from the translucent one
        // still fails.
        if (definedInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
            printConfigErrorInfo("AndroidMainfest: the theme of " + activityName + " must be Theme.Translucent.NoTitleBar");
            return false;
        }

        return true;
    }

    public static boolean queryIntentFilter(Intent intent, String activityName) {
        PackageManager packageManager = YSDKSystem.getInstance().getApplicationContext().getPackageManager();
        if (packageManager == null) {
            Logger.e(LOG_TAG, "PackageManager is null, check fail.");
            return false;
        }

        boolean exists = false;
        // MATCH_DEFAULT_ONLY limits results to activities whose intent filter carries the DEFAULT
        // category.
        List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentPackageName = YSDKSystem.getInstance().getApplicationContext().getPackageName();

        for (ResolveInfo ri : resolves) {
            // Both the package and the fully qualified activity name must match, so an activity in
            // another installed package that handles the same intent does not count.
            if (currentPackageName.equals(ri.activityInfo.packageName) && activityName.equals(ri.activityInfo.name)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            Logger.e(LOG_TAG, "the intent-filter of " + activityName + " has not be configured correctly");
        }

        return exists;
    }

}
