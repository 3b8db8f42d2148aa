/*
 * Draggable floating ball that opens the config panel when tapped. Its window parameters are built
 * once: wrap-content and translucent, anchored at top-left so x and y are offsets from that
 * corner. The window is not focusable and not touch modal, so touches outside it reach the app
 * underneath. onTouchEvent tracks screen coordinates with the status bar height subtracted. Moving
 * more than 12 px on either axis from the press point drags the window. On release, a dragged ball
 * snaps to the left edge, while an undragged one counts as a click, which asks the manager to show
 * the panel. A spin animation runs while the finger is down.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

public class DebugIconView extends LinearLayout implements View.OnClickListener {
    private static final String UI_LAYOUT_DEBUG_ICON_VIEW = "com_tencent_ysdk_debug_icon_view";
    private static final String UI_IMAGEVIEW_DEBUG_ICON_IMAGE = "com_tencent_ysdk_debug_icon_image";
    /**
     * Per-axis pixel distance from the press point before a touch counts as a drag.
     */
    private static final int MOVEMENT = 12;
    /**
     * Extra pixels subtracted from y during a drag, placing the ball above the point computed from
     * the finger.
     */
    private static final int DELTA_MOVEMENT = 60;

    /**
     * Cached across instances; 0 means not resolved yet, and it stays 0 (lookup retried each call)
     * if the resource is missing.
     */
    private static int sStatusBarHeight;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private ImageView mIconView;

    /**
     * Touch point inside the view at press time, subtracted during a drag so the grabbed spot
     * stays under the finger.
     */
    private float xInView;
    private float yInView;
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;

    /**
     * Set once a move passes the threshold; on release it decides between snapping and clicking,
     * and is reset afterwards.
     */
    private boolean mHasMoved;

    private Animation mIconMovingAnim;

    public DebugIconView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_DEBUG_ICON_VIEW), this);
        mIconView = findViewById(Res.id(UI_IMAGEVIEW_DEBUG_ICON_IMAGE));

        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.gravity = Gravity.START | Gravity.TOP;
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        this.setOnClickListener(this);
        initIconMovingAnim();
    }

    @Override
    public void onClick(View v) {
        DebugViewManager.getInstance().showDebugConfigView();
    }

    private void initIconMovingAnim() {
        if (mIconMovingAnim == null) {
            // From 359 to 0 degrees around the centre: one counter-clockwise turn every 800 ms,
            // repeating until cleared on release.
            mIconMovingAnim = new RotateAnimation(359.f, 0.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mIconMovingAnim.setInterpolator(new LinearInterpolator());
            mIconMovingAnim.setDuration(800);
            mIconMovingAnim.setRepeatCount(Animation.INFINITE);
        }
    }

    public void showDebugIconView() {
        // Re-read on every show, because closeDebugIconView nulls the field.
        mWindowManager = DebugViewManager.getInstance().getWindowManager();
        // A closed ball was set GONE: show it again.
        this.setVisibility(View.VISIBLE);

        // Same attach guard as the config panel: add the first time, update afterwards.
        if (getParent() == null) {
            mWindowManager.addView(this, mParams);
        } else {
            mWindowManager.updateViewLayout(this, mParams);
        }
    }

    public void closeDebugIconView() {
        this.setVisibility(View.GONE);
        if (mWindowManager != null) {
            mWindowManager.removeView(this);
        }
        // Clearing the field makes a second close skip removeView.
        mWindowManager = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        xInScreen = event.getRawX();
        // The press point below gets the same offset, so the drag test compares values measured
        // alike.
        yInScreen = event.getRawY() - getStatusBarHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIconView.startAnimation(mIconMovingAnim);
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured against the press point, not the last position. For example, press at
                // (100,500): a move to (105,510) stays put (5 and 10 are not above 12), but
                // (100,513) drags.
                if (needUpdateViewPosition()) {
                    updateViewPosition();
                    mHasMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIconView.clearAnimation();
                if (mHasMoved) {
                    moveToEdge();
                    mHasMoved = false;
                } else {
                    // Routes the tap to onClick, which opens the config panel.
                    performClick();
                }
                break;
            default:
                // Any other action, such as a cancel, drops the drag state without snapping or
                // clicking.
                mHasMoved = false;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    private void moveToEdge() {
        // With START gravity, x = 0 is the left edge; y is kept, so the ball snaps horizontally
        // only.
        mParams.x = 0;
        mWindowManager.updateViewLayout(this, mParams);
        setAlpha(1.0f);
    }

    private boolean needUpdateViewPosition() {
        return Math.abs(xInScreen - xDownInScreen) > MOVEMENT
                || Math.abs(yInScreen - yDownInScreen) > MOVEMENT;
    }

    private void updateViewPosition() {
        // Example: raw x 300 with xInView 20 gives x 280; adjusted y 600 with yInView 30 gives 570
        // - 60 = 510.
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView) - DELTA_MOVEMENT;
        mWindowManager.updateViewLayout(this, mParams);
    }

    private int getStatusBarHeight() {
        if (sStatusBarHeight == 0) {
            // Looks up the platform's "status_bar_height" dimension by name; an id of 0 means it
            // was not found.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                sStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return sStatusBarHeight;
    }
}
