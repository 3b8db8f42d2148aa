package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.AppSharePreferenceMgr;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.share.ShareApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

/**
 * Process-wide SDK state: contexts, the game's Activity, the ids from ysdkconf.ini and the loopers.
 * Filled by init when the game starts the SDK.
 */
public class YSDKSystem {
    private static final String LOG_TAG = "YSDKSystem";
    private static final String VERSION = "1.3.3";
    private static final String TAG = "shell";
    private static final String DEFAULT_CHANNEL = "00000000";
    private static final String RELEASE_DOMAIN = "https://ysdk.qq.com";
    public static final String KEY_DEBUG_HTTP_DOMAIN = "key_debug_http_domain";

    /**
     * Created eagerly; every field is empty or default until init runs.
     */
    private static final YSDKSystem instance = new YSDKSystem();

    private Context mApplicationContext;
    private Activity mActivity;
    private HandlerThread mBgThread;
    private String mQQAppId = "";
    private String mWXAppId = "";
    private String mOfferId = "";
    /**
     * Stays 00000000, which isDefaultChannel recognises, when CHANNEL_ID is absent from
     * ysdkconf.ini.
     */
    private String mChannelId = DEFAULT_CHANNEL;
    private String mDebugDomain = "";
    private String mGameVersionName = "";
    private int mGameVersionCode = 0;

    /** Values are Configuration.ORIENTATION_*. */
    public enum GameScreenDir {
        UNDEFINED(Configuration.ORIENTATION_UNDEFINED),
        PORTRAIT(Configuration.ORIENTATION_PORTRAIT),
        LANDSCAPE(Configuration.ORIENTATION_LANDSCAPE);

        private final int value;

        GameScreenDir(int value) {
            this.value = value;
        }

        public int val() {
            return value;
        }
    }

    private YSDKSystem() {
    }

    public static YSDKSystem getInstance() {
        return instance;
    }

    /**
     * Takes the contexts from the game's Activity, reads the ids from ysdkconf.ini and starts the
     * background looper once.
     */
    public synchronized void init(Activity activity) {
        // Can run again: ids and the domain are re-read each time, but the background thread is
        // started only once.
        mActivity = activity;
        // Config loads the file through getApplicationContext, so this must be set before the
        // first readConfig.
        mApplicationContext = activity.getApplicationContext();
        mQQAppId = Config.readConfig("QQ_APP_ID", "");
        mWXAppId = Config.readConfig("WX_APP_ID", "");
        mOfferId = Config.readConfig("OFFER_ID", "");
        mChannelId = Config.readConfig("CHANNEL_ID", DEFAULT_CHANNEL);
        // Read only here, so a domain override saved later takes effect at the next init.
        mDebugDomain = AppSharePreferenceMgr.get(KEY_DEBUG_HTTP_DOMAIN, "");
        try {
            PackageInfo info = mApplicationContext.getPackageManager().getPackageInfo(getAppPkgName(), 0);
            mGameVersionName = info.versionName;
            mGameVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG, e);
        }
        if (mBgThread == null) {
            mBgThread = new HandlerThread("YSDK_BG");
            mBgThread.start();
        }
        Logger.d(LOG_TAG, "init qqAppId=" + mQQAppId + " wxAppId=" + mWXAppId + " offerId=" + mOfferId
                + " channel=" + mChannelId + " domain=" + getDomain());
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /** The SDK's resources live in the host package here, so Res ids resolve in this context. */
    public Context getPluginContext() {
        return mApplicationContext;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Needs init first; the application context is null until then.
     */
    public String getAppPkgName() {
        return mApplicationContext.getPackageName();
    }

    public String getQQAppId() {
        return mQQAppId;
    }

    public String getWXAppId() {
        return mWXAppId;
    }

    public String getOfferId() {
        return mOfferId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public boolean isDefaultChannel(String channel) {
        return DEFAULT_CHANNEL.equals(channel);
    }

    public String getVersion() {
        return VERSION;
    }

    public String getTag() {
        return TAG;
    }

    public String getGameVersionName() {
        return mGameVersionName;
    }

    public int getGameVersionCode() {
        return mGameVersionCode;
    }

    /** The debug panel's override, as read at the start, wins over YSDK_URL. */
    public String getDomain() {
        String domain = mDebugDomain;
        // Empty means no override, so YSDK_URL applies; if both are empty, the domain is empty.
        if (YSDKTextUtils.ckIsEmpty(domain)) {
            domain = Config.readConfig("YSDK_URL", "");
        }
        return domain;
    }

    /** The game is not configured against the release domain. */
    public boolean isDev() {
        // Looks only at the configured URL and ignores the debug override that getDomain applies.
        return !RELEASE_DOMAIN.equals(Config.readConfig("YSDK_URL", ""));
    }

    /** The host app is a debuggable build. */
    public boolean isDebug() {
        return mApplicationContext != null
                && (mApplicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** 0: UI thread, 1: the SDK's background thread. */
    public Looper getLooper(int type) {
        // Any type other than 0 gives the background looper, which exists only after init.
        return type == 0 ? Looper.getMainLooper() : mBgThread.getLooper();
    }

    public GameScreenDir getGameScreenDir() {
        // Prefers the Activity's configuration and falls back to the application context when no
        // Activity is set.
        Context context = mActivity != null ? mActivity : mApplicationContext;
        int orientation = context.getResources().getConfiguration().orientation;
        for (GameScreenDir dir : GameScreenDir.values()) {
            if (dir.val() == orientation) {
                return dir;
            }
        }
        // Any orientation value outside the three constants maps here.
        return GameScreenDir.UNDEFINED;
    }

    /** A wake-up or WX auth result for the SDK; the login modules take it from here. */
    public void handleIntent(Intent intent) {
        Logger.d(LOG_TAG, "handleIntent " + intent);
        // Intents without the wx_callback extra are only logged.
        if (intent != null && intent.hasExtra("wx_callback")) {
            // A WeChat share answer goes to the share module, not to the login.
            if (ShareApi.getInstance().checkWXCallBack(intent)) {
                return;
            }
            WXUserApi.getInstance().handleIntent(intent);
        }
    }
}
