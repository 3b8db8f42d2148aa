/*
 * Singleton that ties together the debug floating icon and the debug config panel. It builds both
 * views once from the plugin context and lets them call back into it. It stores or clears a debug
 * HTTP domain override in shared preferences, and supplies the one window manager both views
 * attach to. It also assembles the debug info text from app, login and anti-addiction state. The
 * window manager is normally captured from the activity passed to showDebugIconView; otherwise
 * getWindowManager takes it from the current activity on first use.
 */
package com.tencent.ysdk.shell.module.debug;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.debug.view.DebugConfigView;
import com.tencent.ysdk.shell.module.debug.view.DebugIconView;
import com.tencent.ysdk.shell.module.user.UserApi;

public class DebugViewManager {
    private DebugIconView mDebugIconView;
    private DebugConfigView mDebugConfigView;
    /**
     * Static and shared by both views: set on every showDebugIconView, or lazily by
     * getWindowManager if no icon was shown first.
     */
    private static WindowManager mWindowManager;

    private static DebugViewManager mInstance;

    private DebugViewManager(Context context) {
        mDebugIconView = new DebugIconView(context);
        mDebugConfigView = new DebugConfigView(context);
    }

    /**
     * Double-checked lazy creation; the first call needs the plugin context to be available,
     * because the constructor inflates both views from it.
     */
    public static DebugViewManager getInstance() {
        if (mInstance == null) {
            synchronized (DebugViewManager.class) {
                if (mInstance == null) {
                    mInstance = new DebugViewManager(YSDKSystem.getInstance().getPluginContext());
                }
            }
        }

        return mInstance;
    }


    /**
     * Only writes the preference; nothing in this class reapplies the domain, so the change waits
     * for whatever reads the key later.
     */
    public void switchToFormalDomain() {
        AppSharePreferenceMgr.put(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN,
                "https://api.example");
    }

    public void switchToTestDomain() {
        AppSharePreferenceMgr.put(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN,
                "https://sandbox.api.example");
    }

    /**
     * Removes the key outright rather than storing an empty value, so readers see no override at
     * all.
     */
    public void clearConfig() {
        AppSharePreferenceMgr.remove(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN);
    }

    /**
     * The window manager is captured immediately, but the icon is added only after a 3000 ms delay
     * on the UI thread.
     */
    public void showDebugIconView(Activity activity) {
        mWindowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        YSDKThreadManager.getInstance().postDelayOnUIThread(new Runnable() {
            @Override
            public void run() {
                mDebugIconView.showDebugIconView();
            }
        }, 3000);
    }

    public void showDebugConfigView() {
        mDebugConfigView.showDebugConfigView();
    }

    public void closeDebugIconView() {
        mDebugIconView.closeDebugIconView();
    }

    /**
     * Fallback for when the config panel or icon needs a window manager before showDebugIconView
     * has run.
     */
    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }

        return mWindowManager;
    }

    public String getDomain() {
        return YSDKSystem.getInstance().getDomain();
    }

    /**
     * Fields are separated by "\n" so the panel shows one per line; the copy button turns each
     * separator into a comma.
     */
    public String getDebugInfo() {
        UserLoginRet ret = getLoginRecord();
        return "pkgName: " + YSDKSystem.getInstance().getAppPkgName()
                + "\nappid: " + YSDKSystem.getInstance().getQQAppId()
                + "\nwx_appkey: " + YSDKSystem.getInstance().getWXAppId()
                + "\nqimei: " + YSDKApi.getQImei()
                + "\nopenid: " + ret.open_id
                + "\npf: " + ret.pf
                + "\npfkey: " + ret.pf_key
                + "\n防沉迷时长(秒，每5分钟刷新一次)：" + AntiAddictionApi.getInstance().getGameDuration();
    }

    /**
     * Package-private, with no modifier, unlike the public methods around it.
     */
    UserLoginRet getLoginRecord() {
        return UserApi.getInstance().getLoginRecord();
    }

    public void setClipBoard(String content) {
        // Uses the current activity's clipboard service, not the plugin context; the clip always
        // carries the fixed label "Label".
        ClipboardManager clipboard = (ClipboardManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Label", content);
        clipboard.setPrimaryClip(clip);
    }

}
