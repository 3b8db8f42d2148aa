/*
 * Defines what the floating icon view offers to the rest of the module. That covers its docked
 * edge, its views and current mode, its touch strategy, content and image updates, the hide and
 * shadow animations, its layout size and teardown. The mode values are plain ints grouped under a
 * source-retained annotation.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Bitmap;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IconViewInterface {

    /**
     * Source retention keeps this annotation out of compiled classes. It serves only compile-time
     * checks, and the modes remain plain int constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IconViewMode {
        int NORMAL_MODE = 0;
        int BUBBLE_MODE = 1;
        //气泡拉伸 or 收缩的动画
        int BUBBLE_STRETCHING_OR_SHRINKING = 2;
        //气泡出现 or 收缩的动画
        int BUBBLE_EMERGE_OR_SHRINK = 3;
    }

    void setEdge(int edge);

    int getEdge();

    View getIconView();

    View getIconBall();

    int getCurrentIconViewMode();

    IconViewTouchStrategy getIconViewTouchStrategy();

    void updateViewContent(boolean forceLoadFromUrl);

    void setHideIconViewAnimator(IHideIconViewAnimator iconViewAnimator);

    /**
     * iconView is the view the hide animation moves; callers pass the window's icon view.
     */
    void startHideIcon(boolean fullShow, IconViewInterface iconView);

    void startShadowIcon();

    void clearViewAnimation();

    void clearIconLayoutAnimation();

    void updateIconImage(Bitmap bitmap);

    int getLayoutViewWidth();

    int getLayoutViewHeight();

    void onDestroy();
}
