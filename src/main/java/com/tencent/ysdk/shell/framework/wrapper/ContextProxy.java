/*
 * Null-tolerant static wrappers around Context lookups. When context is null, each method returns
 * a fixed fallback (null, "" or an empty ActivityInfo); otherwise it delegates to the platform.
 * The package name and the PackageManager come from the application context.
 */
package com.tencent.ysdk.shell.framework.wrapper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * Context代理
 */
public class ContextProxy {
    private ContextProxy() {
        //工具类的私有构造函数
    }

    /**
     * Returns null for a null context or an empty name. A missing asset throws IOException, and
     * the caller must close the returned stream.
     */
    public static InputStream getInputStreamFromAssets(Context context, String fileName) throws IOException {
        if (null == context || TextUtils.isEmpty(fileName)) {
            return null;
        }
        Resources resources = context.getResources();
        return resources.getAssets().open(fileName);
    }

    public static String getPackageName(Context context) {
        if (null == context) {
            return "";
        }
        return context.getApplicationContext().getPackageName();
    }

    /**
     * A null context yields a blank ActivityInfo rather than null, so a non-null result does not
     * prove the activity exists. GET_META_DATA fills in metaData. An unknown component throws
     * NameNotFoundException.
     */
    public static ActivityInfo getActivityInfo(Context context, String packageName, String activityName) throws PackageManager.NameNotFoundException {
        if (null == context) {
            return new ActivityInfo();
        }
        ComponentName componentName = new ComponentName(packageName, activityName);
        return context.getPackageManager().getActivityInfo(componentName,
                PackageManager.GET_META_DATA);
    }

    public static PackageManager getPackageManager(Context context) {
        if (null == context) {
            return null;
        }
        return context.getApplicationContext().getPackageManager();
    }
}
