package com.tencent.ysdk.shell.libware.ui.res;

import android.content.Context;
import android.content.res.Resources;

import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * Resource ids by name. The one-argument forms resolve in the plugin context's resources and
 * package, where the SDK's views are inflated; 0 when no such resource exists.
 */
public class Res {

    public static int id(String name) {
        return get(name, "id");
    }

    /**
     * Unlike the other forms, this looks in the given resources and package, not the plugin
     * context.
     */
    public static int id(Resources res, String name, String packageName) {
        return res.getIdentifier(name, "id", packageName);
    }

    public static int layout(String name) {
        return get(name, "layout");
    }

    public static int string(String name) {
        return get(name, "string");
    }

    public static int drawable(String name) {
        return get(name, "drawable");
    }

    public static int color(String name) {
        return get(name, "color");
    }

    public static int array(String name) {
        return get(name, "array");
    }

    public static int style(String name) {
        return get(name, "style");
    }

    private static int get(String name, String type) {
        Context context = YSDKSystem.getInstance().getPluginContext();
        // Every call does a lookup by name, so callers that run often can keep the returned id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
