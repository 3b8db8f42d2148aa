/*
 * Reads the notch from the decor view's root window insets; with no insets, no cutout or an empty
 * list of cutout rectangles it reports no notch and an empty rectangle.
 */
package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/** The notch the platform reports through the Android P display cutout. */
class AndroidPNotch implements INotch {

    @Override
    public NotchInfo getNotchInfo(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null || cutout.getBoundingRects().isEmpty()) {
            return new NotchInfo(false, new Rect());
        }
        // When there are several cutouts, only the first is reported, copied into a new Rect.
        return new NotchInfo(true, new Rect(cutout.getBoundingRects().get(0)));
    }
}
