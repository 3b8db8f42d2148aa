/*
 * Lazily created singleton that builds feature modules by name and keeps one instance per name. A
 * static table maps each name constant to its class. Loading an absent name looks up the class,
 * checks that any required app id or offer id is configured, creates the module through its
 * no-argument constructor, runs init and only then stores it. init eagerly loads a fixed list of
 * ten modules, and getModuleByName loads any other listed module on first request.
 * checkModuleConfig runs the basic host checks and then each loaded module's selfCheck, in dev
 * mode only. Of the activity callbacks, only onActivityResult does any work.
 */
package com.tencent.ysdk.shell.module;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.verification.UserTips;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.antiaddiction.impl.AntiAddictModule;
import com.tencent.ysdk.shell.module.bugly.impl.BuglyModule;
import com.tencent.ysdk.shell.module.h5game.H5GameModule;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;
import com.tencent.ysdk.shell.module.launchgift.impl.LaunchGiftModule;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxModule;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.realName.impl.RealNameModule;
import com.tencent.ysdk.shell.module.report.impl.HaboReportModule;
import com.tencent.ysdk.shell.module.share.ShareInterface;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.stat.impl.StatModule;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserModule;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserModule;

import java.util.HashMap;
import java.util.Map;

/**
 * 模块化框架管理类
 *
 */
public class ModuleManager {
    private final static String LOG_TAG = "ModuleManager";
    /**
     * Filled once at class load by the static block; keys are the module name constants declared
     * below.
     */
    private static final HashMap<String, Class<?>> name2Class = new HashMap<String, Class<?>>();
    /**
     * volatile so the double-checked locking in getInstance never publishes a reference before
     * construction completes.
     */
    private static volatile ModuleManager instance = null;
    /**
     * Holds only modules whose construction and init finished; a module that was skipped or failed
     * to construct stays absent, so a later request tries the load again.
     */
    private final HashMap<String, Module> mModules = new HashMap<String, Module>();

    private ModuleManager() {

    }

    public static ModuleManager getInstance() {
        // The first check skips the lock once the instance exists; the second, made under the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ModuleManager.class) {
                if (instance == null) {
                    instance = new ModuleManager();
                }
            }
        }

        return instance;
    }

    public static final String YSDK_MODULE_NAME_USER_QQ = "user_qq";
    public static final String YSDK_MODULE_NAME_USER_WX = "user_wx";
    public static final String YSDK_MODULE_NAME_USER_GUEST = "user_guest";
    public static final String YSDK_MODULE_NAME_FREE_LOGIN = "user_free_login";
    public static final String YSDK_MODULE_NAME_USER = "user";
    public static final String YSDK_MODULE_NAME_STAT = "stat";
    public static final String YSDK_MODULE_NAME_PAY = "pay";
    public static final String YSDK_MODULE_NAME_BUGLY = "bugly";
    public static final String YSDK_MODULE_NAME_MSGBOX = "msgBox";
    public static final String YSDK_MODULE_NAME_REAL_NAME = "realName";
    public static final String YSDK_MODULE_NAME_ICON = "icon";
    public static final String YSDK_MODULE_NAME_REPORT = "report";
    public static final String YSDK_MODULE_NAME_IMMERSIVE_ICON = "immersiveIcon";
    public static final String YSDK_MODULE_NAME_LAUNCH_GIFT = "launchGift";
    public static final String YSDK_MODULE_NAME_SHARE = "share";
    public static final String YSDK_MODULE_NAME_H5GAME = "h5game";
    public static final String YSDK_MODULE_NAME_ANTI_ADDICTION = "antiAddiction";

    static {
        name2Class.put(YSDK_MODULE_NAME_USER_QQ, QQUserModule.class);
        name2Class.put(YSDK_MODULE_NAME_USER_WX, WXUserModule.class);
        name2Class.put(YSDK_MODULE_NAME_USER_GUEST, GuestUserModule.class);
        name2Class.put(YSDK_MODULE_NAME_FREE_LOGIN, FreeLoginUserModule.class);
        name2Class.put(YSDK_MODULE_NAME_USER, UserModule.class);
        name2Class.put(YSDK_MODULE_NAME_STAT, StatModule.class);
        name2Class.put(YSDK_MODULE_NAME_REPORT, HaboReportModule.class);
        name2Class.put(YSDK_MODULE_NAME_BUGLY, BuglyModule.class);
        name2Class.put(YSDK_MODULE_NAME_PAY, PayModule.class);
        name2Class.put(YSDK_MODULE_NAME_REAL_NAME, RealNameModule.class);
        name2Class.put(YSDK_MODULE_NAME_ICON, IconModule.class);
        name2Class.put(YSDK_MODULE_NAME_IMMERSIVE_ICON, ImmersiveIconModule.class);
        name2Class.put(YSDK_MODULE_NAME_LAUNCH_GIFT, LaunchGiftModule.class);
        name2Class.put(YSDK_MODULE_NAME_MSGBOX, MsgBoxModule.class);
        name2Class.put(YSDK_MODULE_NAME_SHARE, ShareModule.class);
        name2Class.put(YSDK_MODULE_NAME_H5GAME, H5GameModule.class);
        name2Class.put(YSDK_MODULE_NAME_ANTI_ADDICTION, AntiAddictModule.class);

    }

    public void init() {
        // Loaded in this order, each init finishing before the next starts; user_qq, user_wx and
        // pay are dropped here if their id is not set. Modules not listed, such as share, are
        // created only on their first getModuleByName call.
        loadModuleByName(YSDK_MODULE_NAME_STAT);
        loadModuleByName(YSDK_MODULE_NAME_MSGBOX);
        loadModuleByName(YSDK_MODULE_NAME_USER_QQ);
        loadModuleByName(YSDK_MODULE_NAME_USER_WX);
        loadModuleByName(YSDK_MODULE_NAME_USER_GUEST);
        loadModuleByName(YSDK_MODULE_NAME_USER);
        loadModuleByName(YSDK_MODULE_NAME_PAY);
        loadModuleByName(YSDK_MODULE_NAME_IMMERSIVE_ICON);
        loadModuleByName(YSDK_MODULE_NAME_H5GAME);
        loadModuleByName(YSDK_MODULE_NAME_ICON);

    }

    public Module getModuleByName(String name) {
        // The result can be null, for example when checkModuleIsNeeded refuses the name or the
        // class cannot be instantiated.
        Module m = mModules.get(name);

        if (m == null) {
            loadModuleByName(name);
            m = mModules.get(name);
        }

        return m;
    }

    /**
     * 手动注册Module
     *
     * @param name：可为null
     */
    private void registerModule(String name, Module m) {
        // The explicit name wins and m.name is only the fallback key; a module with neither is
        // dropped without any log.
        if (m == null) {
            return;
        }

        if (m.name == null && name == null) {
            return;
        }

        if (name == null) {
            name = m.name;
        }

        mModules.put(name, m);
    }

    private void loadModuleByName(String name) {
        Logger.d(LOG_TAG, "loadModuleByName " + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }

        // A key mapped to null counts as absent, so the module is built again.
        if (mModules.containsKey(name) && mModules.get(name) != null) {
            Logger.d(LOG_TAG, "moduleName is exist = " + name);
            return;
        }

        Class<?> moduleClass = name2Class.get(name);
        loadModuleByClass(name, moduleClass);
    }

    private void loadModuleByClass(String name, Class<?> moduleClass) {

        try {

            if (checkModuleIsNeeded(name)) {
                // newInstance needs an accessible no-argument constructor. InstantiationException
                // and IllegalAccessException are printed and leave the module unregistered; any
                // other exception, including one thrown from init, reaches the caller.
                Object instance = moduleClass.newInstance();
                // A class that is not a Module subtype is skipped without a message.
                if (instance instanceof Module) {
                    Module m = (Module) instance;
                    m.init();
                    registerModule(name, m);
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 校验各个模块初始化是否需要
     */
    private boolean checkModuleIsNeeded(String name) {
        // Only three names have a prerequisite. Each of them is refused, with a user tip, when its
        // id from YSDKSystem is empty as judged by ckIsEmpty; every other name passes.
        if (name.equals(YSDK_MODULE_NAME_USER_QQ)) {
            if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getQQAppId())) {
                UserTips.showQQModuleNotGoodTips();
                return false;
            }
        } else if (name.equals(YSDK_MODULE_NAME_USER_WX)) {
            if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getWXAppId())) {
                UserTips.showWXModuleNotGoodTips();
                return false;
            }
        } else if (name.equals(YSDK_MODULE_NAME_PAY)) {
            if (YSDKTextUtils.ckIsEmpty(YSDKSystem.getInstance().getOfferId())) {
                UserTips.showPayModuleNotGoodTips();
                return false;
            }
        }
        return true;
    }

    /**
     * 检测模块参数
     */
    public void checkModuleConfig() {
        // 进行测试参数自检
        if (YSDKSystem.getInstance().isDev()) {
            // An exception from any check stops the remaining checks, including the end tip, and
            // is only printed.
            try {
                UserTips.showStartSelfCheck();
                YSDKBasicSelfCheck.checkBasicInfo();

                // HashMap iteration order is unspecified, so the module self-checks may run in any
                // order.
                for (Map.Entry<String, Module> entry : mModules.entrySet()) {
                    Module m = entry.getValue();
                    m.selfCheck();
                }
                UserTips.showEndSelfCheck();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Logger.d("YSDK is using release domain");
        }
    }


    public void onDestroy(Activity activity) {

    }

    public void onPause(Activity activity) {

    }

    public void onResume(Activity activity) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ's share answers go to the share module, if a share was started.
        Module share = mModules.get(YSDK_MODULE_NAME_SHARE);
        // The instanceof test also covers the null case, when share was never loaded.
        if (share instanceof ShareInterface) {
            ((ShareInterface) share).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent data) {

    }

    public void onStop(Activity activity) {

    }

    public void onRestart(Activity activity) {

    }

}
