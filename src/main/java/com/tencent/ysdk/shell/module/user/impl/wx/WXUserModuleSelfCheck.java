/*
 * Checks at runtime that the app's manifest declares the wx callback activity the way the login
 * flow needs, logging a config error for each mismatch instead of throwing. checkSDKConfig picks
 * the activity class, reads its ActivityInfo from PackageManager, then tests flags, export, launch
 * mode, task affinity and intent filters in turn. Each failure goes through printWXConfigError, so
 * one run can report several problems.
 */
package com.tencent.ysdk.shell.module.user.impl.wx;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

public class WXUserModuleSelfCheck extends BaseModuleSelfCheck {

    protected static void checkSDKConfig() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        String pkgName = context.getPackageName();
        // Prefers an entry activity in the app's own wxapi package, for example
        // com.example.game.wxapi.WXEntryActivity. If that class is absent, the SDK's built-in
        // activity name is checked instead.
        String activityName = pkgName + ".wxapi.WXEntryActivity";
        try {
            Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            activityName = "com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity";
        }
        try {
            // A second ClassNotFoundException here means neither class exists. A
            // NameNotFoundException from getActivityInfo means the class exists but the manifest
            // does not declare it. Both are caught below and reported.
            Class.forName(activityName);
            PackageManager pkgMgr = context.getPackageManager();
            ComponentName componentName = new ComponentName(pkgName, activityName);
            ActivityInfo activityInfo = pkgMgr.getActivityInfo(componentName, PackageManager.GET_META_DATA);

            if ((activityInfo.flags & ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) != ActivityInfo.FLAG_EXCLUDE_FROM_RECENTS) {
                printWXConfigError("AndroidMainfest: the excludeFromRecents of WXEntryActivity must be true");
            }

            if (!activityInfo.exported) {
                printWXConfigError("AndroidMainfest: the exported of WXEntryActivity must be true");
            }

            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
                printWXConfigError("AndroidMainfest: the launchMode of WXEntryActivity must be singleTop");
            }

            // With package com.example.game, the expected affinity is com.example.game.diff.
            String targetTaskAffinity = pkgName + ".diff";
            if (!activityInfo.taskAffinity.equals(targetTaskAffinity)) {
                printWXConfigError("AndroidMainfest: the taskAffinity of WXEntryActivity must be named as: " + targetTaskAffinity);
            }

            Intent intent = new Intent();
            // The first filter check uses only the scheme built from the configured app id plus
            // "://". The second check adds the VIEW action and DEFAULT category, so a failure only
            // there is reported as a category error.
            intent.setData(Uri.parse(YSDKSystem.getInstance().getWXAppId() + "://"));

            if (!queryIntentFilter(intent, activityName)) {
                printWXConfigError("wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme");
            }

            intent.setAction("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");

            if (!queryIntentFilter(intent, activityName)) {
                printWXConfigError("AndroidMainfest: WXEntryActivity Category Error");
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printWXConfigError("AndroidMainfest: Lack of activity: " + activityName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            printWXConfigError(" WXEntryActivity.java must be put into package " + context.getPackageName() + ".wxapi");
        }
    }

    /**
     * Logs the message through the inherited printConfigErrorInfo, then logs two fixed error lines
     * that point to the integration guide.
     */
    private static void printWXConfigError(String errorMsg) {
        printConfigErrorInfo(errorMsg);
        Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您微信接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.2_.E5.BE.AE.E4.BF.A1.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }
}
