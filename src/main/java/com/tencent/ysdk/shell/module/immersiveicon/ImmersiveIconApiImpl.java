/*
 * Forwards the game's immersive-icon calls to the module registered as "immersiveIcon". The module
 * is looked up again on every call, so a later switch or registration change takes effect at once.
 * When the module is unavailable, void calls do nothing, and the version call returns an empty
 * string. The class is a lazily created singleton.
 */
package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.HashMap;

/**
 * The game's entry to the "immersiveIcon" module: each call is forwarded to the module, or only
 * logged while the module is not loaded or YSDK_IMMERSIVE_ICON_SWITCH is off.
 */
public class ImmersiveIconApiImpl implements ImmersiveIconInterface {
    private static final String TAG = "YSDK IMMERSIVE ICON";
    /**
     * Volatile, so the double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile ImmersiveIconApiImpl instance;

    /**
     * The lock is taken only while instance is still null; after the first creation, calls return
     * without synchronising.
     */
    public static ImmersiveIconApiImpl getInstance() {
        if (instance == null) {
            synchronized (ImmersiveIconApiImpl.class) {
                if (instance == null) {
                    instance = new ImmersiveIconApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null unless the registered module implements ImmersiveIconInterface and the switch
     * is on; the switch counts as off when unset (default false), and each refusal logs a warning.
     */
    private ImmersiveIconInterface getModule() {
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_IMMERSIVE_ICON);
        // switched off, the module's init leaves it unusable
        if (module instanceof ImmersiveIconInterface && Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
            return (ImmersiveIconInterface) module;
        }
        Logger.w(TAG, "immersiveIcon module not loaded or switched off");
        return null;
    }

    @Override
    public void performImmersiveIconAction(String tag) {
        ImmersiveIconInterface module = getModule();
        if (module != null) {
            module.performImmersiveIconAction(tag);
        }
    }

    @Override
    public void performImmersiveIconAction(String tag, HashMap<String, String> extraData) {
        ImmersiveIconInterface module = getModule();
        if (module != null) {
            module.performImmersiveIconAction(tag, extraData);
        }
    }

    @Override
    public String getImmersiveIconVersion() {
        ImmersiveIconInterface module = getModule();
        // An empty string stands for "no version" when the module is off or missing.
        return module != null ? module.getImmersiveIconVersion() : "";
    }

    /** The version sent with the menu request. */
    public String getIconVersion() {
        // Same value as getImmersiveIconVersion, including the empty string when the module is
        // unavailable.
        return getImmersiveIconVersion();
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        ImmersiveIconInterface module = getModule();
        if (module != null) {
            module.regOnStateChangeListener(listener);
        }
    }

    @Override
    public void notifyStateChange(String tag, boolean hasNewState) {
        ImmersiveIconInterface module = getModule();
        // When the module is unavailable the state change is dropped; the game's listener hears
        // nothing.
        if (module != null) {
            module.notifyStateChange(tag, hasNewState);
        }
    }
}
