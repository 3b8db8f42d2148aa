package com.tencent.ysdk.shell.module.icon;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.IconModule;

/**
 * The entry to the "icon" module; calls are forwarded to the module, or only logged while it is
 * not loaded.
 */
public class IconApiImpl {
    private static final String TAG = "YSDK ICON";
    private static volatile IconApiImpl instance;

    /**
     * Lazy singleton. The volatile field keeps other threads from seeing a half-built instance
     * between the two null checks.
     */
    public static IconApiImpl getInstance() {
        if (instance == null) {
            synchronized (IconApiImpl.class) {
                if (instance == null) {
                    instance = new IconApiImpl();
                }
            }
        }
        return instance;
    }

    /** The icon version sent with the float menu's pages; "" while the module is not loaded. */
    public String getIconVersion() {
        Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_ICON);
        // The instanceof check also rejects a null lookup, so a module that is missing or of
        // another type gets the log line and "".
        if (module instanceof IconModule) {
            return ((IconModule) module).getIconVersion();
        }
        Logger.w(TAG, "icon module not loaded");
        return "";
    }
}
