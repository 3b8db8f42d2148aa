package com.tencent.ysdk.shell.module.icon.impl;

import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;
import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;

/**
 * Red points of menu items: an item with id iconID shows its red point until the user opens it
 * while the server's last_ts is ts; a later ts brings the red point back.
 */
public class IconRedPointManager {
    public static final String TAG = "YSDK_RED_POINT";
    private static final String KEY_CLICKED_TS = "YSDK_RED_POINT_TS_";

    public static boolean needShowRedPoint(String iconID, String ts) {
        // String.valueOf turns a null ts into "null", which is saved the same way, so even a null
        // ts clears after one open.
        return !String.valueOf(ts).equals(ObjectStorageHelper.read(KEY_CLICKED_TS + iconID));
    }

    /** The item was opened: its red point is cleared and the game is told. */
    public static void stateUpdate(String iconID, String ts) {
        // The key is per icon id, so opening one item leaves every other item's red point
        // untouched.
        ObjectStorageHelper.save(KEY_CLICKED_TS + iconID, String.valueOf(ts));
        ImmersiveIconApiImpl.getInstance().notifyStateChange(iconID, false);
    }
}
