/*
 * Builds a snapshot of installed packages as LocalApkInfo records keyed by package name, plus
 * static helpers for install checks and foreground-package detection. The constructor scans
 * synchronously, stores the map in mInstalledApks and then sets the static ready flag.
 * getLocalApkInfo and getLocalApkInfos read from that map. Each record includes a manifest digest
 * that opens the package's APK file, so a scan reads one file per installed package.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class APKListUtils {
    /**
     * getLocalApkInfos replaces this context only while it is null.
     */
    private Context context;

    /**
     * The constructor overwrites this map with the scan result, which is a plain HashMap, or null
     * when the package list is null.
     */
    public Map<String, LocalApkInfo> mInstalledApks = Collections.synchronizedMap(new HashMap<>());

    /**
     * Static, so shared by every instance. getLocalApkInfos returns null until the constructor's
     * scan has set mLocalApkDataReady.
     */
    public static volatile boolean mLocalApkDataReady = false;
    /**
     * getLocalApkInfos checks this before rescanning. While it is true, an empty map returns null
     * without a rescan.
     */
    public static volatile boolean mIsLoadInstalledRunning = false;

    public APKListUtils(Context context) {
        super();
        this.context = context;
        mInstalledApks = scanInstalledApkInfos();
        // The flag is set even when the scan returned null.
        mLocalApkDataReady = true;
    }


    /**
     * Returns null only when getInstalledPackages returns null. Otherwise every package gets an
     * entry, and a null versionName is stored as "".
     */
    public Map<String, LocalApkInfo> scanInstalledApkInfos() {
        PackageManager packageManager = this.context.getPackageManager();
        Map<String, LocalApkInfo> localMap = new HashMap<>();

        // Flags 0 request basic package data only. Fields such as signature and sizes stay at
        // their defaults.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        if (packages != null) {
            Iterator<PackageInfo> iterator = packages.iterator();
            while (true) {
                if (!iterator.hasNext())
                    break;

                PackageInfo pi = iterator.next();
                LocalApkInfo info = new LocalApkInfo();

                info.mPackageName = pi.packageName;
                info.mVersionName = pi.versionName == null ? "" : pi.versionName;
                info.mVersionCode = pi.versionCode;
                info.mLocalFilePath = pi.applicationInfo.sourceDir;
                info.flags = pi.applicationInfo.flags;
                info.mUid = pi.applicationInfo.uid;
                info.mAppName = pi.applicationInfo.loadLabel(packageManager).toString().trim();
                info.mIsEnabled = pi.applicationInfo.enabled;

                info.mAppIconRes = pi.applicationInfo.icon;

                // Left as "" when the APK cannot be opened or has no manifest entry.
                info.manifestMd5 = ManifestMd5Generator.getMd5(info.mLocalFilePath);

                localMap.put(info.mPackageName, info);

            }
        } else {
            return null;
        }
        return localMap;
    }


    /**
     * 检测apk是否安装在手机上面，若返回值PackageInfo不为null则apk已安装，否则未安装
     *
     * @param packageName apk的包名
     */
    public static PackageInfo checkAppInstalled(Context context, String packageName) {
        // A null or empty name returns null without querying. An unknown package makes
        // getPackageInfo throw, which is printed here, and null is returned.
        if (packageName == null || packageName.isEmpty())
            return null;
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns null when the map is null or the package was not in the last scan.
     */
    public LocalApkInfo getLocalApkInfo(String pkgName) {
        if (mInstalledApks == null) {
            return null;
        }
        return mInstalledApks.get(pkgName);
    }

    /**
     * Returns an empty list rather than null when nothing is found. On newer APIs, foreground
     * processes are mapped to package names by cutting at the first ':'. For example,
     * "com.example:push" becomes "com.example". Duplicates are dropped.
     */
    public static List<String> getForegroundPkgName(Context context) {
        ArrayList<String> pkgNameList = new ArrayList<String>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            getForegroundPkgNameUpToKitkat(pkgNameList, am);
            return pkgNameList;

        } else {
            List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
            if (procList != null && procList.size() > 0) {
                for (ActivityManager.RunningAppProcessInfo process : procList) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        String pkgName = null;
                        if (process.processName.indexOf(":") == -1) {
                            pkgName = process.processName;
                        } else {
                            pkgName = process.processName.split(":")[0];
                        }
                        if (!pkgNameList.contains(pkgName)) {
                            pkgNameList.add(pkgName);
                        }
                    }
                }
            }

        }
        return pkgNameList;
    }

    @SuppressWarnings("deprecation")
    private static void getForegroundPkgNameUpToKitkat(ArrayList<String> pkgNameList, ActivityManager am) {
        try {
            // getRunningTasks(1) returns at most the top task. Any Throwable is logged, and the
            // list is left empty.
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am.getRunningTasks(1);
            if (runningTaskInfoList != null && runningTaskInfoList.size() > 0) {
                pkgNameList.add(runningTaskInfoList.get(0).topActivity.getPackageName());
                return;
            }
        } catch (Throwable e) {
            Logger.e(e.getLocalizedMessage());
        }

    }

    /**
     * 获取apk列表
     */
    public List<LocalApkInfo> getLocalApkInfos(final Context context) {
        // Returns a fresh copy of the values when data is ready and the map is non-empty. It
        // returns null when not ready, and also when the map is null or empty. In that last case,
        // if no load is flagged as running, it rescans: Runnable.run() is a direct call on this
        // thread. It still returns null, so the caller sees the new data only on its next call.
        if (this.context == null && context != null) {
            this.context = context;
        }
        if (!mLocalApkDataReady) {
            return null;
        }
        if (mInstalledApks != null && mInstalledApks.size() > 0) {
            return new ArrayList<LocalApkInfo>(mInstalledApks.values());
        } else if (!mIsLoadInstalledRunning) {
            new Runnable() {
                @Override
                public void run() {
                    mInstalledApks = scanInstalledApkInfos();
                }
            }.run();
        }


        return null;
    }

}
