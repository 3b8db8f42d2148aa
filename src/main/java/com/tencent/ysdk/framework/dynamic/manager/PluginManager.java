package com.tencent.ysdk.framework.dynamic.manager;

/**
 * The SDK is built into the game here and no plugin is loaded dynamically, so the loaded plugin
 * version is 0.
 */
public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    /**
     * Nothing here assigns it, so getLoadedPluginVersion always returns 0.
     */
    private int mLoadedPluginVersion = 0;

    public static PluginManager getInstance() {
        return instance;
    }

    public int getLoadedPluginVersion() {
        return mLoadedPluginVersion;
    }
}
