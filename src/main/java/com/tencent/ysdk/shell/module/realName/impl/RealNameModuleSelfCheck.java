/*
 * Checks at self-check time that RegisterRealNameActivity is in the build and declared in the
 * manifest with the settings the base checks expect, and logs guidance when it is not.
 * RealNameModule.selfCheck calls checkSDKConfig. Each failed check logs the tips separately, so
 * two failures log them twice.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

public class RealNameModuleSelfCheck extends BaseModuleSelfCheck {
    protected static void checkSDKConfig() {
        Context context = YSDKSystem.getInstance().getApplicationContext();
        String packageName = context.getPackageName();
        try {
            // If the class is absent, the ClassNotFoundException is only printed and no tips are
            // logged; the manifest lookup runs only when the class loads.
            Class.forName("com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity");
            ActivityInfo activityInfo = context.getPackageManager()
                    .getActivityInfo(new ComponentName(packageName, "com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity"), PackageManager.GET_META_DATA);
            if (!checkConfigChanges(activityInfo, "com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity")) {
                showRealNameConfigTips();
            }
            // This check's result is not used, so it never triggers the tips here.
            checkScreenOrientation(activityInfo, "com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity");
            if (!checkActivityTheme(activityInfo, "com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity")) {
                showRealNameConfigTips();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            printRealNameConfigError("AndroidMainfest: Lack of activity: " + "com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void printRealNameConfigError(String errorInfo) {
        printConfigErrorInfo(errorInfo);
        showRealNameConfigTips();
    }

    private static void showRealNameConfigTips() {
        Logger.e("YSDK_CHECK", "* 注意：YSDK配置检测模块检测到您实名接入相关配置错误,请通过下面的链接检查确认：");
        Logger.e("YSDK_CHECK", "* http://wiki.open.qq.com/wiki/%E5%BE%AE%E4%BF%A1%E4%B8%8E%E6%89%8BQ%E6%8E%A5%E5%85%A5#3.3_.E5.AE.9E.E5.90.8D.E5.88.B6.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
    }
}
