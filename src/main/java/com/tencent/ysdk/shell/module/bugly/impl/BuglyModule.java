/*
 * Sets up crash reporting when its config switch allows it, tagging reports with the SDK version
 * and channel, and later with the logged-in user's open id. It also records the SDK version in
 * shared preferences on a worker thread. On each crash, the report callbacks log the crash details
 * and attach extra text and bytes. These come from the host's BuglyListener if one was set through
 * setBuglyListener, or else from the native hooks in BuglyNativeListener. A listener set after
 * init still takes effect, because the callbacks read the field at crash time.
 */
package com.tencent.ysdk.shell.module.bugly.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.bugly.BuglyInterface;
import com.tencent.ysdk.shell.module.bugly.BuglyNativeListener;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.Map;

public class BuglyModule extends Module implements BuglyInterface {
  /**
   * Read at crash time by both extension getters; null selects the native fallback.
   */
  private BuglyListener mBuglyListener = null;

  public BuglyModule() {
    name = "bugly";
  }

  public void init() {
    super.init();

    // The switch defaults to enabled; when it is disabled, init returns before the reporter, the
    // login listener or the preference write is set up.
    boolean buglyModuleSwitchEnable = Config.isSwitchEnabled("YSDK_BUGLY_SWITCH", true);

    if (!buglyModuleSwitchEnable) {
      Logger.w(LOG_TAG, "bugly module is closed!");
      return;
    }

    final CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(
        YSDKSystem.getInstance().getApplicationContext());
    userStrategy.setAppPackageName("com.tencent.ysdk");
    userStrategy.setAppVersion(YSDKSystem.getInstance().getVersion());
    userStrategy.setAppChannel(YSDKSystem.getInstance().getChannelId());
    userStrategy.setAppReportDelay(5000);
    userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

      @Override
      public synchronized Map<String, String> onCrashHandleStart(
              int crashType, String errorType,
              String errorMessage, String errorStack) {
        logCrash(crashType, errorType, errorMessage, errorStack);
        // Entries from the base callback are kept, and a null result is replaced so the two SDK
        // keys can still be added.
        Map<String, String> map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
        if (map == null) {
          map = new HashMap<String, String>();
        }
        map.put("ysdkver", YSDKSystem.getInstance().getVersion());
        map.put("extmsg", getCrashExtMessage());
        return map;
      }

      @Override
      public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
        logCrash(crashType, errorType, errorMessage, errorStack);
        return onCrashExtDataNotify();
      }

    });

    String appkey = YSDKSystem.getInstance().getQQAppId();
    CrashReport.initCrashReport(YSDKSystem.getInstance().getApplicationContext(),
        appkey, false, userStrategy);

    //set the callback interface
    UserApi.setUserInnerLoginListener(new UserInnerLoginListener() {
      @Override
      public void OnLoginNotify(UserLoginRet loginRet) {
        //设置用户ID
        CrashReport.setUserId(loginRet.open_id);
      }
    });

    // commit writes synchronously, so running it on a worker keeps init from waiting on storage.
    YSDKThreadManager.getInstance().start(new Runnable() {
      @Override
      public void run() {
        // 记录 YSDK 版本到 BuglySdkInfos
        Context context = YSDKSystem.getInstance().getApplicationContext();
        SharedPreferences.Editor editor = context
            .getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE)
            .edit();
        // The version is stored under this fixed key in the "BuglySdkInfos" preferences file.
        editor.putString("900016566", YSDKSystem.getInstance().getVersion());
        editor.commit();
      }
    });
  }

  //记录Crash中打印的ysdk相关log信息
  private void logCrash(int crashType, String errorType,
      String errorMessage, String errorStack) {
    // Maps the reporter's crash type code to a label for the log; for example, 2 gives
    // JAVA_NATIVE, and any code outside 0 to 3 stays "unknown".
    String crashTypeName = "unknown";
    switch (crashType) {
      case 0:
        crashTypeName = "JAVA_CRASH";
        break;
      case 1:
        crashTypeName = "JAVA_CATCH";
        break;
      case 2:
        crashTypeName = "JAVA_NATIVE";
        break;
      case 3:
        crashTypeName = "JAVA_U3D";
    }

    Logger.w(LOG_TAG, "Crash Happen Type:" + crashType + " TypeName:" + crashTypeName);
    Logger.w(LOG_TAG, "errorType:" + errorType);
    Logger.w(LOG_TAG, "errorMessage:" + errorMessage);
    Logger.w(LOG_TAG, "errorStack:" + errorStack);
  }

  /**
   * 设置监听器，Bugly统计崩溃上报后统计扩展字段信息回调
   */
  public void setBuglyListener(BuglyListener buglyListener) {
    // Replaces any earlier listener; passing null restores the native fallback.
    Logger.d("YSDK_DOCTOR", "OK-setBuglyListener");
    mBuglyListener = buglyListener;
  }

  /**
   * 记录额外的ext信息到crash在bugly对应页面上
   *
   * @return 额外的ext信息
   */
  private String getCrashExtMessage() {
    Logger.d("YSDK_DOCTOR", "OK-OnCrashExtMessageNotify");
    String crashExtInfo = "";
    // With a listener set, its return value, possibly null, is passed on as given. With no
    // listener, the native hook is tried, and if its library is not loaded the
    // UnsatisfiedLinkError leaves the empty string.
    if (mBuglyListener != null) {
      Logger.d(LOG_TAG, "mBuglyListener.OnCrashExtMessageNotify");
      crashExtInfo = mBuglyListener.OnCrashExtMessageNotify();
      return crashExtInfo;
    } else {
      try {
        Logger.d(LOG_TAG, "BuglyNativeListener.OnCrashExtMessageNotify");
        crashExtInfo = BuglyNativeListener.OnCrashExtMessageNotify();
      } catch (UnsatisfiedLinkError e) {
        Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
      }
    }
    return crashExtInfo;
  }

  /**
   * 记录额外的扩展信息到crash在bugly对应页面上
   *
   * @return 额外的扩展信息
   */
  private byte[] onCrashExtDataNotify() {
    Logger.d("YSDK_DOCTOR", "OK-OnCrashExtDataNotify");
    byte[] crashExtData = "".getBytes();
    // Same fallback order as getCrashExtMessage: a listener's result is returned unchecked, while
    // an unlinked native hook yields an empty array rather than null.
    if (mBuglyListener != null) {
      Logger.d(LOG_TAG, "mBuglyListener.OnCrashExtDataNotify");
      crashExtData = mBuglyListener.OnCrashExtDataNotify();
    } else {
      try {
        Logger.d(LOG_TAG, "BuglyNativeListener.OnCrashExtDataNotify");
        crashExtData = BuglyNativeListener.OnCrashExtDataNotify();
      } catch (UnsatisfiedLinkError e) {
        crashExtData = "".getBytes();
        Logger.w("YSDK_DOCTOR", "ERROR-BuglyListener not set");
      }
    }
    return crashExtData;
  }

}
