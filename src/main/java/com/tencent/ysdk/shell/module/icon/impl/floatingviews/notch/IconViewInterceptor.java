/*
 * Contract for adjusting an icon's position in place around a notch and reporting the usable
 * screen bounds.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface IconViewInterceptor {

    boolean correctLocation(View target, Point location, boolean isExit);

    Rect getScreenRect();
}
