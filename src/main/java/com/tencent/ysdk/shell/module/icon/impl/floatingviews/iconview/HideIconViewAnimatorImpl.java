/*
 * Schedules a hide task on looper 0. When the task runs, it animates the given layout params from
 * their current x and y to a point shifted by half the icon's width or height, pushing every frame
 * through the activity's WindowManager. Each start or clear first cancels both the pending task
 * and any running animator, so at most one of each exists. Because the params object belongs to
 * the icon window, the x and y written here become the window's position.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * After HIDE_DELAY of idleness, moves the shared icon window params half past the icon's edge while
 * the icon fades to SHADOW_ALPHA.
 */
public class HideIconViewAnimatorImpl implements IHideIconViewAnimator {
    private static final String TAG = "HideIconViewAnimatorImpl";
    private static final long HIDE_DELAY = 3000L;
    private static final long ANIMATOR_DURATION = 300L;
    private static final float SHADOW_ALPHA = 0.5f;

    private final WindowManager.LayoutParams mLayoutParams;
    private final Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
    private Runnable mHideTask;
    private ValueAnimator mHideAnimator;

    public HideIconViewAnimatorImpl(WindowManager.LayoutParams params) {
        mLayoutParams = params;
    }

    @Override
    public void startHideAnimator(final IconViewInterface iconView, boolean fullShow) {
        // Cancelling first means a second call restarts the delay instead of queuing a second
        // hide.
        cancelHide();
        mHideTask = new Runnable() {
            @Override
            public void run() {
                hideHalf(iconView);
            }
        };
        // With fullShow false the delay is 0, but the hide still runs asynchronously on a later
        // loop turn.
        mUiHandler.postDelayed(mHideTask, fullShow ? HIDE_DELAY : 0);
    }

    // edge: 0 左, 1 右, 2 上, 3 下
    private void hideHalf(final IconViewInterface iconView) {
        final View view = iconView.getIconView();
        // Skips a view that was detached or hidden while the task waited, e.g. during the 3 s
        // delay.
        if (view.getParent() == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        final int fromX = mLayoutParams.x;
        final int fromY = mLayoutParams.y;
        int toX = fromX;
        int toY = fromY;
        // Edge values come from IconViewTouchStrategy, and any value other than right, up or down
        // slides left. Example: a 132 px icon at x = 0 on the left edge gets toX = -66.
        switch (iconView.getEdge()) {
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_RIGHT:
                toX += iconView.getLayoutViewWidth() / 2;
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_UP:
                toY -= iconView.getLayoutViewHeight() / 2;
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_DOWN:
                toY += iconView.getLayoutViewHeight() / 2;
                break;
            default:
                toX -= iconView.getLayoutViewWidth() / 2;
                break;
        }
        final int dx = toX - fromX;
        final int dy = toY - fromY;
        // Lets the window extend past the screen edge. Without it, the window manager keeps the
        // half-hidden position on screen.
        mLayoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        mHideAnimator = ValueAnimator.ofFloat(0f, 1f);
        mHideAnimator.setDuration(ANIMATOR_DURATION);
        mHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (view.getParent() == null) {
                    return;
                }
                // Each frame interpolates from the captured start. At fraction 0.5 with dx = -66,
                // x is fromX - 33 and alpha is 1 - 0.5 * 0.5 = 0.75.
                mLayoutParams.x = (int) (fromX + dx * animation.getAnimatedFraction());
                mLayoutParams.y = (int) (fromY + dy * animation.getAnimatedFraction());
                view.setAlpha(1f - (1f - SHADOW_ALPHA) * animation.getAnimatedFraction());
                // updateViewLayout throws if the view left the window after the parent check. The
                // error is logged and that frame is skipped.
                try {
                    YSDKSystem.getInstance().getActivity().getWindowManager().updateViewLayout(view, mLayoutParams);
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });
        mHideAnimator.start();
    }

    @Override
    public void clearAnimator(View view) {
        cancelHide();
        // Only alpha is restored; the shifted x and y in the params stay as they are.
        view.setAlpha(1f);
    }

    /**
     * Both references are nulled, so calling again with nothing pending does nothing.
     */
    private void cancelHide() {
        if (mHideTask != null) {
            mUiHandler.removeCallbacks(mHideTask);
            mHideTask = null;
        }
        if (mHideAnimator != null) {
            mHideAnimator.cancel();
            mHideAnimator = null;
        }
    }
}
