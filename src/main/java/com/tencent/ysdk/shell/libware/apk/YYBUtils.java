/*
 * Looks up one fixed package through the application context's PackageManager and caches its
 * PackageInfo in a static field once found. A not-installed result is not cached, so later calls
 * query again. Once cached, the package is still reported after it is uninstalled.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.wrapper.ContextProxy;

/**
 *
 * 应用宝相关辅助工具类
 */
public class YYBUtils {

    private static PackageInfo cache;

    /**
     * 获取已安装的应用宝信息
     * 如果没有安装则返回null
     */
    public static PackageInfo getInstalledYYBInfo() {
        if (cache != null) {
            return cache;
        }
        Context context = YSDKSystem.getInstance().getApplicationContext();
        PackageManager pm = ContextProxy.getPackageManager(context);
        try {
            // NameNotFoundException means the package is absent; null is returned and nothing is
            // cached.
            cache = pm.getPackageInfo("com.tencent.android.qqdownloader", 0);
            return cache;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

    }


}
