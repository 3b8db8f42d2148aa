package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * Supplied by the game: captures its screen for a screenshot share.
 */
public interface IScreenImageCapturer {
    /**
     * Returns the bitmap to share when a screenshot share needs one.
     */
    Bitmap captureImage();
}
