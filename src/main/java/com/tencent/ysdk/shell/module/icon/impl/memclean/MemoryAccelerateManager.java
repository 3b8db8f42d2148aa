/*
 * Finds running background app processes, groups them by package with their memory summed, reports
 * the list, then stops each package's open services and kills its background processes.
 * startMemoryScanAndClean must be called first because it sets up the system services, the UID set
 * and the whitelist that every later step reads. The work then runs on a YSDKThreadManager thread.
 * Results go to the caller's listener and to weakly held registered callbacks, scan result first.
 * The clean callback fires before any process is killed.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Debug;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MemoryAccelerateManager {
    /**
     * Volatile so the double-checked getInstance never publishes a half-built object.
     */
    private static volatile MemoryAccelerateManager instance;
    private final static String TAG = "YSDK MemoryAccelerate";
    private Context context;
    private ActivityManager mActivityManager;
    private PackageManager mPackageManager;

    /**
     * Null until startMemoryScanAndClean fills it, so a scan must not run before that.
     */
    private HashSet<Integer> mImportantUids;

    /**
     * The weak references of collected callbacks land here, and registerMemCleanCallback drains it
     * to prune them.
     */
    private ReferenceQueue<MemCleanListener> mMemCleanWeakQueue = new ReferenceQueue<MemCleanListener>();

    /**
     * A concurrent queue, so the worker thread can iterate it for notifications while registration
     * adds entries.
     */
    private ConcurrentLinkedQueue<WeakReference<MemCleanListener>> mMemCleanCallbacks =
            new ConcurrentLinkedQueue<WeakReference<MemCleanListener>>();

    /**
     * Kept across runs, so each service component is looked up at most once after a successful
     * query.
     */
    private HashMap<ComponentName, ServiceInfo> mServiceCaches = new HashMap<ComponentName, ServiceInfo>();
    /**
     * Replaced by a fixed-size view of INNER_WHITE_LIST on each start, so it must not be added to.
     */
    private List<String> mInnerWhiteList = new ArrayList<String>();

    private MemoryAccelerateManager() {
        context = YSDKSystem.getInstance().getApplicationContext();
    }

    public static MemoryAccelerateManager getInstance() {
        // The second check inside the lock stops two racing threads from each creating an
        // instance.
        if (instance == null) {
            synchronized (UserApi.class) {
                if (instance == null) {
                    instance = new MemoryAccelerateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null is ignored. Dead entries are pruned first, then cb is added unless the same instance is
     * already registered, so repeat registration is harmless.
     */
    public void registerMemCleanCallback(MemCleanListener cb) {
        if (cb == null) {
            return;
        }
        WeakReference<?> toRemoveWeakReference = null;
        while ((toRemoveWeakReference = (WeakReference<?>) mMemCleanWeakQueue.poll()) != null) {
            mMemCleanCallbacks.remove(toRemoveWeakReference);
        }
        boolean isCallbackUnique = true;
        WeakReference<MemCleanListener> callbackWeakRef;
        Iterator<WeakReference<MemCleanListener>> callbackIter = mMemCleanCallbacks.iterator();
        while (callbackIter.hasNext()) {
            callbackWeakRef = callbackIter.next();
            MemCleanListener callback = callbackWeakRef.get();
            if (callback == cb) {
                isCallbackUnique = false;
                break;
            }
        }

        if (isCallbackUnique) {
            WeakReference<MemCleanListener> weakCB = new WeakReference<MemCleanListener>(cb, mMemCleanWeakQueue);
            mMemCleanCallbacks.add(weakCB);
        }
    }

    /**
     * The ignore list is a fresh copy because the whitelist is a fixed-size Arrays.asList view and
     * adding to it would throw. A null or empty process list yields an empty result, not null.
     */
    private ArrayList<MemCleanAppInfo> doMemoryScan(boolean withAppName) {
        Map<String, MemCleanAppInfo> appInfoMap = new HashMap<>();
        List<String> ignoreList = new ArrayList<>(mInnerWhiteList);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
        if (runningProcesses != null && !runningProcesses.isEmpty()) {
            doScanMemoryInner(withAppName, appInfoMap, ignoreList, runningProcesses);
        }

        return new ArrayList<>(appInfoMap.values());
    }

    private void doScanMemoryInner(boolean withAppName, Map<String, MemCleanAppInfo> appInfoMap,
                                   List<String> ignoreList, List<ActivityManager.RunningAppProcessInfo> runningProcesses) {
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (isSystemImportantProcess(processInfo)) {
                continue;
            }

            MemCleanAppInfo memCleanAppInfo;
            String pckName;

            // A named sub-process such as "com.example.app:remote" counts toward
            // "com.example.app".
            if (!processInfo.processName.contains(":")) {
                pckName = processInfo.processName;
            } else {
                pckName = processInfo.processName.split(":")[0];
            }

            // Once a package has any visible process, it stays ignored for the rest of the scan,
            // and an entry that its earlier processes made leaves the map.
            if (isNeedAdd2IgnoreList(processInfo, ignoreList, pckName)) {
                if (!ignoreList.contains(pckName)) {
                    ignoreList.add(pckName);
                }
                appInfoMap.remove(pckName);
                continue;
            }

            // The first process of a package creates its entry, and later ones reuse it so their
            // memory adds up.
            if (!appInfoMap.containsKey(pckName)) {
                memCleanAppInfo = new MemCleanAppInfo();
                memCleanAppInfo.packageName = pckName;
                getAppNameIfNeed(withAppName, pckName, memCleanAppInfo);
                appInfoMap.put(pckName, memCleanAppInfo);
            } else {
                memCleanAppInfo = appInfoMap.get(pckName);
            }

            // Each process is queried alone by pid, and an empty or null answer adds nothing.
            Debug.MemoryInfo[] memoryInfos = mActivityManager.getProcessMemoryInfo(new int[]{processInfo.pid});
            if (memoryInfos != null && memoryInfos.length > 0) {
                // getTotalPss is in kilobytes; multiplied as a long so large values do not overflow.
                memCleanAppInfo.totalMemory += memoryInfos[0].getTotalPss() * 1024L;
            }
        }
    }

    /**
     * Ignores foreground and visible processes, packages already ignored (the whitelist included)
     * and this host app itself.
     */
    private boolean isNeedAdd2IgnoreList(ActivityManager.RunningAppProcessInfo processInfo, List<String> ignoreList, String pckName) {
        return isVisibleProcess(processInfo)
                || ignoreList.contains(pckName)
                || pckName.equals(context.getPackageName());
    }

    /**
     * The only caller passes false, so appName stays null and isSystem false. When the lookup
     * fails, the package name becomes the label and the package is marked as system.
     */
    private void getAppNameIfNeed(boolean withAppName, String pckName, MemCleanAppInfo memCleanAppInfo) {
        if (withAppName) {
            try {
                ApplicationInfo applicationInfo = mPackageManager.getApplicationInfo(pckName, 0);
                memCleanAppInfo.isSystem = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
                memCleanAppInfo.appName = applicationInfo.loadLabel(mPackageManager).toString();
            } catch (Throwable e) {
                memCleanAppInfo.appName = pckName;
                memCleanAppInfo.isSystem = true;
            }
        }
    }

    private boolean isSystemImportantProcess(ActivityManager.RunningAppProcessInfo processInfo) {
        return mImportantUids.contains(processInfo.uid);
    }

    private boolean isVisibleProcess(ActivityManager.RunningAppProcessInfo processInfo) {
        // Lower importance values mean more important, so foreground and visible processes both
        // pass.
        return processInfo.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
    }

    /**
     * listener must be non-null because the notify methods call it directly. The fields set here
     * are rebuilt on every call before the worker starts.
     */
    public void startMemoryScanAndClean(MemCleanListener listener) {
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = context.getPackageManager();
        mImportantUids = new HashSet<>(Arrays.asList(MemConstant.SYSTEM_UIDS));
        mInnerWhiteList = Arrays.asList(MemConstant.INNER_WHITE_LIST);
        YSDKThreadManager.getInstance().start(new Runnable() {
            @Override
            public void run() {
                ArrayList<MemCleanAppInfo> appList = doMemoryScan(false);
                notifyScanFinished(listener, appList);
                long memFree = 0L;
                Log.d(TAG, "appList: " + appList);
                // Drops any whitelisted package still in the list before the kill list is built.
                if (appList != null && !appList.isEmpty()) {
                    if (mInnerWhiteList != null && !mInnerWhiteList.isEmpty()) {
                        Iterator<MemCleanAppInfo> iter = appList.iterator();
                        while (iter.hasNext()) {
                            MemCleanAppInfo memCleanAppInfo = iter.next();
                            for (String innerWhite : mInnerWhiteList) {
                                if (innerWhite.equals(memCleanAppInfo.packageName)) {
                                    iter.remove();
                                    break;
                                }
                            }
                        }
                    }


                    //逐条循环进行清理
                    ArrayList<String> pkgToKill = new ArrayList<>();
                    // memFree is the summed PSS bytes of the remaining packages; for example, 50
                    // MB and 30 MB report 80 MB. It is an estimate sent before any kill happens.
                    for (MemCleanAppInfo memCleanAppInfo : appList) {
                        pkgToKill.add(memCleanAppInfo.packageName);
                        memFree += memCleanAppInfo.totalMemory;
                    }
                    Log.d(TAG, "pkgToKill----->" + pkgToKill.toString() + "memFree--->" + memFree);
                    notifyCleanFinished(listener, memFree);
                    doMemoryClean(pkgToKill, listener);
                } else {
                    // With nothing to kill, 0 is still reported, so listeners get a clean callback
                    // either way.
                    notifyCleanFinished(listener, 0);
                }
            }
        });

    }

    /** The listener of this run first, then every registered callback still alive. */
    private void notifyScanFinished(MemCleanListener listener, ArrayList<MemCleanAppInfo> appList) {
        listener.onScanFinished(appList);
        for (WeakReference<MemCleanListener> callbackWeakRef : mMemCleanCallbacks) {
            MemCleanListener callback = callbackWeakRef.get();
            if (callback != null && callback != listener) {
                callback.onScanFinished(appList);
            }
        }
    }

    /**
     * Same order and filter as the scan notification, so a listener that is also registered is
     * called once.
     */
    private void notifyCleanFinished(MemCleanListener listener, long memFree) {
        listener.onCleanFinished(memFree);
        for (WeakReference<MemCleanListener> callbackWeakRef : mMemCleanCallbacks) {
            MemCleanListener callback = callbackWeakRef.get();
            if (callback != null && callback != listener) {
                callback.onCleanFinished(memFree);
            }
        }
    }

    /**
     * Runs the kills synchronously on the current worker thread. The maximum count asks for every
     * running service.
     */
    private void doMemoryClean(ArrayList<String> pkgNames, MemCleanListener listener) {
        if (pkgNames.size() == 0) {
            return;
        }
        List<ActivityManager.RunningServiceInfo> runningServices = mActivityManager.getRunningServices(Integer.MAX_VALUE);
        new ProcessKillRunnable(pkgNames, runningServices).run();
    }

    /**
     * Works on its own copies of the package list and the service snapshot taken just before.
     */
    private class ProcessKillRunnable implements Runnable {
        private List<String> mPkgs = new ArrayList<String>();

        private List<ActivityManager.RunningServiceInfo> mRunningServices = new ArrayList<>();

        private boolean usePerRoot;

        public ProcessKillRunnable(List<String> pkgs,
                                   List<ActivityManager.RunningServiceInfo> runningServices) {
            mPkgs.clear();
            mPkgs.addAll(pkgs);
            mRunningServices.clear();
            mRunningServices.addAll(runningServices);
        }

        @Override
        public void run() {
            if (mPkgs == null || mPkgs.isEmpty()) {
                return;
            }
            for (String pkgName : mPkgs) {
                killRunningProcesses(pkgName);
            }
        }

        @SuppressWarnings("deprecation")
        private void killRunningProcesses(String pkgName) {
            synchronized (this) {
                boolean hasPermission = (context.checkCallingOrSelfPermission(
                        Manifest.permission.KILL_BACKGROUND_PROCESSES)
                        == PackageManager.PERMISSION_GRANTED);
                if (!hasPermission) {
                    return;
                }
                if (mRunningServices == null) {
                    mActivityManager.killBackgroundProcesses(pkgName);
                    return;
                }

                for (ActivityManager.RunningServiceInfo runningServiceInfo : mRunningServices) {
                    if (!runningServiceInfo.service.getPackageName().equals(pkgName)) {
                        continue;
                    }
                    ServiceInfo mayProtectedService = checkAndGetServiceInfo(runningServiceInfo, mServiceCaches.get(runningServiceInfo.service));

                    if (mayProtectedService == null
                            || mayProtectedService.permission != null
                            || !mayProtectedService.exported) {
                        continue;
                    }
                    Intent stopServiceIntent = new Intent();
                    stopServiceIntent.setComponent(runningServiceInfo.service);
                    try {
                        context.stopService(stopServiceIntent);
                    } catch (Exception e) {

                    }
                }
                mActivityManager.killBackgroundProcesses(pkgName);
            }

        }

        /**
         * A cached ServiceInfo is returned at once. Otherwise PackageManager is queried and only
         * successes are cached, so a failed lookup returns null, which makes the caller skip that
         * service, and it is retried next time.
         */
        private ServiceInfo checkAndGetServiceInfo(ActivityManager.RunningServiceInfo runningServiceInfo, ServiceInfo cacheServiceInfo) {
            ServiceInfo mayProtectedService = cacheServiceInfo;
            if (mayProtectedService == null) {
                try {
                    mayProtectedService = mPackageManager.getServiceInfo(
                            runningServiceInfo.service, 0);
                } catch (Throwable e) {

                }
                if (mayProtectedService != null) {
                    mServiceCaches.put(runningServiceInfo.service, mayProtectedService);
                }
            }
            return mayProtectedService;
        }

    }

}
