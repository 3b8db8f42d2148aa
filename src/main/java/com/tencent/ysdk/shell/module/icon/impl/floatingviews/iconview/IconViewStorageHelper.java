/*
 * Keeps each user's icon position, close count and tip mode in ObjectStorageHelper. Every key is a
 * fixed prefix followed by the open id. Reads check that the stored value is an Integer and fall
 * back to a default otherwise: -1 for position and tip mode, 0 for the close count.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import com.tencent.ysdk.shell.module.msgbox.impl.ObjectStorageHelper;

/**
 * 图标位置、关闭次数等信息的缓存工具
 */
public class IconViewStorageHelper {

    private static final String TAG = "IconViewStorageHelper";

    /**
     * Each key has the user's open id appended, so every user keeps their own position, close
     * count and tip mode.
     */
    private static final String LOCATION_X_TAG = "YSDK_ICON_VIEW_X";
    private static final String LOCATION_Y_TAG = "YSDK_ICON_VIEW_Y";
    private static final String ICON_TAG = "YSDK_ICON_VIEW";
    private static final String TAG_ICON_CLOSE_COUNT = "YSDK_ICON_CLOSE_COUNT";
    private static final String TAG_ICON_NO_MORE_TIPS = "YSDK_ICON_CLOSE_NO_MORE_TIPS";


    /**
     * Private, so the class is used only through its static methods.
     */
    private IconViewStorageHelper() {

    }

    /**
     * x and y are saved as two separate entries, one write each.
     */
    public static void updateIconViewLocation(String openId, int x, int y) {
        saveLocationInStorage(LOCATION_X_TAG + openId, x);
        saveLocationInStorage(LOCATION_Y_TAG + openId, y);
    }

    public static int getLocationXFromStorage(String openId) {
        return readLocationFromStorage(LOCATION_X_TAG + openId);
    }

    public static int getLocationYFromStorage(String openId) {
        return readLocationFromStorage(LOCATION_Y_TAG + openId);
    }

    private static int readLocationFromStorage(String key) {
        Object stored = ObjectStorageHelper.read(key);
        // A missing entry and a non-Integer entry both give -1, so a saved position of -1 cannot
        // be told apart from no saved position.
        if (!(stored instanceof Integer)) {
            return -1;
        }
        return (int) stored;
    }

    private static void saveLocationInStorage(String key, int value) {
        ObjectStorageHelper.save(key, value);
    }

    /**
     * A user with nothing stored starts from a close count of 0.
     */
    public static int getIconCloseCount(String openId) {
        Object stored = ObjectStorageHelper.read(TAG_ICON_CLOSE_COUNT + openId);
        if (!(stored instanceof Integer)) {
            return 0;
        }
        return (int) stored;
    }

    /**
     * Overwrites the stored count. Any increment is up to the caller.
     */
    public static void saveIconCloseCount(String openId, int count) {
        ObjectStorageHelper.save(TAG_ICON_CLOSE_COUNT + openId, count);
    }

    /**
     * -1 is the default when no mode is stored.
     */
    public static int getIconCloseTipMode(String openId) {
        Object stored = ObjectStorageHelper.read(TAG_ICON_NO_MORE_TIPS + openId);
        if (!(stored instanceof Integer)) {
            return -1;
        }
        return (int) stored;
    }

    public static void saveIconTipsMode(String openId, int mode) {
        ObjectStorageHelper.save(TAG_ICON_NO_MORE_TIPS + openId, mode);
    }
}
