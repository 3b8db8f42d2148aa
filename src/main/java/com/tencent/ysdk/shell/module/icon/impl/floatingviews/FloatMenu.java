package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.immersiveicon.impl.FeatureItem;

import java.util.ArrayList;
import java.util.List;

/**
 * State of the float menu: its items from the server, whether the icon shows a red point, and
 * whether the sandbox lets the icon show.
 */
public class FloatMenu {
    /**
     * Lazy singleton, built once under the class lock.
     */
    private static volatile FloatMenu sInstance;

    private List<FeatureItem> mFeatureItems = new ArrayList<FeatureItem>();
    private boolean mIconIsNew = false;
    private boolean mSandboxIconCanBeShowed = true;

    public static FloatMenu getMenuInstance() {
        if (sInstance == null) {
            synchronized (FloatMenu.class) {
                if (sInstance == null) {
                    sInstance = new FloatMenu();
                }
            }
        }
        return sInstance;
    }

    /** New items bring the icon's red point back when any of them still needs one. */
    public void setFeatureItems(List<FeatureItem> items) {
        // Null becomes an empty list, so getFeatureItems never returns null and the menu then
        // shows only its memory-clean row.
        mFeatureItems = items != null ? items : new ArrayList<FeatureItem>();
        // Reset first, so the icon's red point reflects only the new items and not a leftover from
        // earlier ones.
        mIconIsNew = false;
        for (FeatureItem item : mFeatureItems) {
            if (needShowRedPoint(item)) {
                mIconIsNew = true;
            }
        }
    }

    public List<FeatureItem> getFeatureItems() {
        return mFeatureItems;
    }

    public boolean needShowRedPoint(FeatureItem item) {
        // Both are needed: the server marks the item red, and this ts has not yet been opened.
        return item.isRed() && IconRedPointManager.needShowRedPoint(item.getIconID(), item.getTs());
    }

    public boolean getIconIsNew() {
        return mIconIsNew;
    }

    public void setIconIsNew(boolean isNew) {
        mIconIsNew = isNew;
    }

    /** No setting turns the icon off; the sandbox has its own flag below. */
    public boolean isIconCanBeShowed() {
        return true;
    }

    public boolean isSandboxIconCanBeShowed() {
        return mSandboxIconCanBeShowed;
    }

    public void setSandboxIconCanBeShowed(boolean canBeShowed) {
        mSandboxIconCanBeShowed = canBeShowed;
    }
}
