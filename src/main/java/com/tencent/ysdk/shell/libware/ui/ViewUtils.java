/*
 * Converts dp to pixels and reads screen, window and system bar sizes. Full screen sizes come from
 * the display's real size, window sizes from its usable size, and bar heights from framework
 * dimension resources.
 */
package com.tencent.ysdk.shell.libware.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

public class ViewUtils {

    public static int dip2px(Context context, float dp) {
        // Adds 0.5 before truncating so the result rounds: 10 dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Full physical display width, in px. */
    public static int getScreenWidth(Context context) {
        return getRealSize(context).x;
    }

    /** Full physical display height, in px. */
    public static int getScreenHeight(Context context) {
        return getRealSize(context).y;
    }

    /** Width of the area the activity's window may use, in px. */
    public static int getScreenWindowWidth(Activity activity) {
        Point size = new Point();
        // getSize leaves out system decoration, so this can be smaller than getScreenWidth.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /** Height of the area the activity's window may use, in px. */
    public static int getScreenWindowHeight(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimen(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimen(activity, "navigation_bar_height");
    }

    private static Point getRealSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    private static int getSystemDimen(Context context, String name) {
        // Looks the dimension up in the framework package. When getIdentifier returns 0 the device
        // defines no such dimension, and the height is then 0. The value is the configured size
        // whether or not the bar is showing.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
