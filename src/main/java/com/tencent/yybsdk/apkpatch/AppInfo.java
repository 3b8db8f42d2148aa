/*
 * Holds the host app's package name, version and SDK channel and extra strings in static fields,
 * so all instances share one copy. initAppInfo sets up PatchConfig and then fills the package
 * fields from PackageManager for the context's own package.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.yybsdk.apkpatch.util.PatchConfig;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

public class AppInfo {
   public static final String TAG = "AppInfo";
   public static String packageName = "";
   public static String sdkChannel = "";
   public static String sdkExtra = "";
   public static int versionCode;
   public static String versionName = "";


   /**
    * Returns null when context is null or the package lookup fails; the failure is logged.
    */
   private PackageInfo queryPackageInfo(Context context) {
      if(context == null) {
         return null;
      } else {
         PackageInfo info = null;
         PackageManager packageManager = context.getPackageManager();

         try {
            info = packageManager.getPackageInfo(context.getPackageName(), 0);
         } catch (PackageManager.NameNotFoundException e) {
            PatchLog.error(TAG, e.getMessage());
         }

         return info;
      }
   }

   public void initAppInfo(Context context) {
      PatchConfig.getInstance().init(context);
      PackageInfo info = this.queryPackageInfo(context);
      packageName = info.packageName;
      versionName = info.versionName;
      versionCode = info.versionCode;
   }

   /**
    * Writes the static field, so the value is seen through every AppInfo.
    */
   public void setSdkChannel(String channel) {
      sdkChannel = channel;
   }

   public void setSdkExtra(String extra) {
      sdkExtra = extra;
   }
}
