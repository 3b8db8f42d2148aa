/*
 * Static messages about the SDK's ini settings and its self-check. Each one goes through show,
 * which logs it at error or debug level and puts up a long Toast with YSDKSystem's application
 * context.
 */
package com.tencent.ysdk.shell.framework.verification;

import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Tips for the game's developer about the SDK's configuration: logged and shown as a Toast.
 */
public class UserTips {
    private static final String LOG_TAG = "YSDK_CHECK";

    public static void showStartSelfCheck() {
        show("YSDK self-check starts (release domain not in use)", false);
    }

    public static void showEndSelfCheck() {
        show("YSDK self-check finished, see the log for errors", false);
    }

    public static void showQQModuleNotGoodTips() {
        show("QQ_APP_ID is empty in ysdkconf.ini: QQ login is off", true);
    }

    public static void showWXModuleNotGoodTips() {
        show("WX_APP_ID is empty in ysdkconf.ini: WeChat login is off", true);
    }

    public static void showPayModuleNotGoodTips() {
        show("OFFER_ID is empty in ysdkconf.ini: pay is off", true);
    }

    private static void show(String tip, boolean isError) {
        if (isError) {
            Logger.e(LOG_TAG, tip);
        } else {
            Logger.d(LOG_TAG, tip);
        }
        // Toast needs a thread with a Looper, normally the main thread, and these methods do no
        // thread switch of their own.
        Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), tip, Toast.LENGTH_LONG).show();
    }
}
