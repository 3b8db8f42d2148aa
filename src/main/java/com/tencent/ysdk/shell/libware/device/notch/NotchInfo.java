package com.tencent.ysdk.shell.libware.device.notch;

import android.graphics.Rect;

/** Whether the window has a notch, and its rectangle in screen coordinates. */
public class NotchInfo {

    private final boolean mHasNotch;

    private final Rect mRect;

    /**
     * rect is stored as given, not copied.
     */
    public NotchInfo(boolean hasNotch, Rect rect) {
        mHasNotch = hasNotch;
        mRect = rect;
    }

    public boolean hasNotch() {
        return mHasNotch;
    }

    /**
     * Returns the stored Rect itself, so a caller's changes show in this object.
     */
    public Rect getRect() {
        return mRect;
    }
}
