package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Takes the game's screen through the capturer the game registered; the game draws its own
 * screen, so without a capturer there is no picture.
 */
public class ScreenCapture {
    private IScreenImageCapturer mCapturer;

    public void setScreenImageCapturer(IScreenImageCapturer capturer) {
        // Passing null unregisters, and captureScreen then returns null.
        mCapturer = capturer;
    }

    /** null when no capturer is registered or it gives no picture. */
    public Bitmap captureScreen() {
        if (mCapturer == null) {
            return null;
        }
        // Asks the capturer on every call; nothing is cached between captures.
        return mCapturer.captureImage();
    }
}
