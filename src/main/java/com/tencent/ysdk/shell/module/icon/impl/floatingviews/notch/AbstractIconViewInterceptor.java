/*
 * Keeps a floating icon's proposed position clear of a display notch and records the usable screen
 * rectangle for the current orientation. correctLocation gets notch data from the subclass's
 * INotch, then picks the landscape or portrait handler, which changes the Point in place and
 * rewrites mScreenRect. Landscape adjusts only x and portrait only y. isAroundNotch chooses
 * between clamping only beside the notch and reserving a full notch-sized band, and exit icons
 * always get the band. getScreenRect returns that shared rectangle, so it reflects the last
 * correction that reached a landscape or portrait handler.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public abstract class AbstractIconViewInterceptor implements IconViewInterceptor {

    private static final String TAG = "AbstractIconViewInterceptor";

    private YSDKSystem mSystem;

    /**
     * Allocated once and overwritten by each correction; getScreenRect hands out this same
     * instance, so a caller holding it sees later updates.
     */
    private Rect mScreenRect = new Rect();

    public AbstractIconViewInterceptor(@NonNull YSDKSystem system) {
        mSystem = system;
    }

    /**
     * Returns false and leaves location untouched when there is no notch source, no notch, or a
     * null target or location. Returns true once the correction runs, even when the orientation is
     * neither landscape nor portrait and nothing changes.
     */
    public boolean correctLocation(View target, Point location, boolean isExitIcon) {
        INotch iNotch = getINotch();

        if (iNotch == null) {
            Logger.d(TAG, "iNotch null");
            return false;
        }
        NotchInfo info = iNotch.getNotchInfo(mSystem.getActivity());
        if (!info.hasNotch()) {
            return false;
        }
        if (target == null) {
            Logger.d(TAG, "target null");
            return false;
        }

        if (location == null) {
            Logger.d(TAG, "location null");
            return false;
        }

        correctLocationByOrientation(target, DeviceUtils.getOrientation(mSystem.getActivity()), info, location, isExitIcon);
        return true;
    }

    protected abstract INotch getINotch();

    /**
     * False makes both orientations reserve a notch-sized band at both screen edges for every
     * icon. Subclasses return true to allow icons beside the notch.
     */
    protected boolean isAroundNotch() {
        return false;
    }

    public Rect getScreenRect() {
        return mScreenRect;
    }

    private boolean isYInNotchArea(Point location, Rect notchRect, View target) {
        // True when the icon's vertical span overlaps the notch's rows. Example: notch top 100,
        // bottom 200, icon height 50 gives true for y from 51 to 199.
        return location.y > notchRect.top - target.getHeight() && location.y < notchRect.bottom;
    }

    private boolean isXInNotchArea(Point location, Rect notchRect, View target) {
        // Horizontal counterpart of isYInNotchArea; it uses the measured width, while the clamps
        // use getWidth.
        return location.x > notchRect.left - target.getMeasuredWidth() && location.x < notchRect.right;
    }

    private void correctLocationByOrientation(View target, int orientation, NotchInfo info, Point location, boolean isExitIcon) {
        Rect notchRect = info.getRect();
        int screenWidth = ViewUtils.getScreenWindowWidth(mSystem.getActivity());
        int screenHeight = ViewUtils.getScreenWindowHeight(mSystem.getActivity());
        //横屏
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLocationOnLandscape(screenWidth, screenHeight, notchRect, target, location, isExitIcon);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            correctLocationOnPortrait(screenWidth, screenHeight, notchRect, target, location, isExitIcon);
        }
    }

    /**
     * The usable rectangle drops a notch-width strip on the right only. A notch whose left is 0
     * counts as a left notch, and any other position counts as a right notch.
     */
    private void correctLocationOnLandscape(int screenWidth, int screenHeight, Rect notchRect, View target, Point location, boolean isExitIcon) {
        int notchWidth = notchRect.right - notchRect.left;
        mScreenRect.left = 0;
        mScreenRect.top = 0;
        mScreenRect.right = screenWidth - notchWidth;
        mScreenRect.bottom = screenHeight;
        if (isAroundNotch() && !isExitIcon) {
            if (notchRect.left == 0) {
                modifyLocationXAroundLeftNotch(screenWidth, notchRect, target, location, notchWidth);
            } else {
                modifyLocationXAroundRightNotch(notchRect, target, location);
            }
        } else {
            modifyLocationX(screenWidth, target, location, notchWidth);
        }
    }

    /**
     * Near a right-side notch, an icon at the notch's height is kept just left of it. Elsewhere only
     * the left screen edge is enforced.
     */
    private void modifyLocationXAroundRightNotch(Rect notchRect, View target, Point location) {
        if (isYInNotchArea(location, notchRect, target)) {
            if (location.x > notchRect.left - target.getWidth()) {
                location.x = notchRect.left - target.getWidth();
            } else if (location.x < 0) {
                location.x = 0;
            }
        } else if (location.x < 0) {
            location.x = 0;
        }
    }

    /**
     * Example: screenWidth 2000, notchWidth 80, icon width 100. In notch rows x 30 becomes 80, and
     * anywhere x 1950 becomes 1900. Outside notch rows the left edge is not enforced.
     */
    private void modifyLocationXAroundLeftNotch(int screenWidth, Rect notchRect, View target, Point location, int notchWidth) {
        if (isYInNotchArea(location, notchRect, target)) {
            if (location.x < notchWidth) {
                location.x = notchWidth;
            } else if (location.x > screenWidth - target.getWidth()) {
                location.x = screenWidth - target.getWidth();
            }
        } else if (location.x > screenWidth - target.getWidth()) {
            location.x = screenWidth - target.getWidth();
        }
    }

    /**
     * Reserves notchWidth on both sides whatever the notch's position. Example: screenWidth 2000,
     * notchWidth 80, icon width 100 limits x to 80 through 1820, so x 1900 becomes 1820.
     */
    private void modifyLocationX(int screenWidth, View target, Point location, int notchWidth) {
        if (location.x <= notchWidth) {
            location.x = notchWidth;
        } else if (location.x > screenWidth - notchWidth - target.getWidth()) {
            location.x = screenWidth - notchWidth - target.getWidth();
        }
    }

    /**
     * The usable rectangle loses the notch height at the bottom. Inside the notch columns y is
     * clamped on both ends. Elsewhere only the bottom edge is enforced.
     */
    private void correctLocationOnPortrait(int screenWidth, int screenHeight, Rect notchRect, View target, Point location, boolean isExitIcon) {
        mScreenRect.left = 0;
        mScreenRect.top = 0;
        mScreenRect.right = screenWidth;

        int notchHeight = notchRect.bottom - notchRect.top;
        mScreenRect.bottom = screenHeight - notchHeight;
        if (isAroundNotch() && !isExitIcon) {
            if (isXInNotchArea(location, notchRect, target)) {
                modifyLocationY(screenHeight, target, location, notchHeight);
            } else {
                if (location.y > screenHeight - target.getHeight()) {
                    location.y = screenHeight - target.getHeight();
                }
            }
        } else {
            modifyLocationY(screenHeight, target, location, notchHeight);
        }
    }

    /**
     * Example: notchHeight 90, screenHeight 2400, icon height 120 limits y to 90 through 2280, so
     * y 40 becomes 90 and y 2350 becomes 2280.
     */
    private void modifyLocationY(int screenHeight, View target, Point location, int notchHeight) {
        if (location.y <= notchHeight) {
            location.y = notchHeight;
        } else if (location.y > screenHeight - target.getHeight()) {
            location.y = screenHeight - target.getHeight();
        }
    }
}
