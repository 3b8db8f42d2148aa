package com.tencent.ysdk.module.immersiveicon;

/**
 * Told when the red point of an immersive-icon item changes.
 */
public interface OnStateChangeListener {
    /**
     * hasNew is true when the item named by tag shows a red point.
     */
    void onStateChange(String tag, boolean hasNew);
}
