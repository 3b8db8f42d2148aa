/*
 * Builds the icon from three views: a round stroked container, a blue oval ball inside it, and a
 * red dot at the top end that starts hidden. Hide and shadow requests are forwarded to the
 * IHideIconViewAnimator set from outside. Those calls are skipped while no animator is set. The
 * snap edge is stored here and read back through getEdge by the animator, which picks its slide
 * direction from it.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

/**
 * The floating icon: a round 44dp container holding the 20dp ball (a placeholder until the
 * remote icon image loads), and a red point; touches go to the touch strategy with the container,
 * which is what a tap rotates.
 */
public class IconView extends FrameLayout implements IconViewInterface {
    private static final int RED_POINT_SIZE_DP = 8;

    private final IconViewTouchStrategy mTouchStrategy;
    private final FrameLayout mBallContainer;
    private final ImageView mBall;
    private final View mRedPoint;
    private final int mSourceSize;
    private final Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
    private IHideIconViewAnimator mHideIconViewAnimator;
    private int mEdge;

    public IconView(Context context, IconViewTouchStrategy touchStrategy) {
        super(context);
        mTouchStrategy = touchStrategy;
        // This size is reported as both layout width and height, so the hide animator shifts the
        // window by half of it.
        mSourceSize = ViewUtils.dip2px(context, IconViewConstants.BUBBLE_SOURCE_SIZE_DP);
        mBallContainer = new FrameLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(IconViewConstants.BACKGROUND_COLOR);
        // At least 1 px, so the stroke stays visible where dip2px rounds the width down to 0.
        bg.setStroke(Math.max(1, ViewUtils.dip2px(context, IconViewConstants.MASK_STOKE_WIDTH)),
                IconViewConstants.BACKGROUND_RECT_COLOR);
        mBallContainer.setBackground(bg);
        addView(mBallContainer, new LayoutParams(mSourceSize, mSourceSize, Gravity.CENTER));

        mBall = new ImageView(context);
        GradientDrawable ball = new GradientDrawable();
        ball.setShape(GradientDrawable.OVAL);
        ball.setColor(Color.parseColor("#1e88e5"));
        mBall.setImageDrawable(ball);
        mBall.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int ballSize = ViewUtils.dip2px(context, IconViewConstants.BUBBLE_BALL_SOURCE_SIZE_DP);
        mBallContainer.addView(mBall, new LayoutParams(ballSize, ballSize, Gravity.CENTER));

        mRedPoint = new View(context);
        GradientDrawable redPoint = new GradientDrawable();
        redPoint.setShape(GradientDrawable.OVAL);
        redPoint.setColor(Color.RED);
        mRedPoint.setBackground(redPoint);
        int redPointSize = ViewUtils.dip2px(context, RED_POINT_SIZE_DP);
        // Sits on the outer frame, not inside the container, so rotating the container leaves the
        // dot in place.
        addView(mRedPoint, new LayoutParams(redPointSize, redPointSize, Gravity.TOP | Gravity.END));
        mRedPoint.setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On the first touch of a gesture, the idle hide is cancelled and the root view, the
        // window's top view, is made opaque before the strategy sees the event.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mHideIconViewAnimator != null) {
            mHideIconViewAnimator.clearAnimator(getRootView());
        }
        mTouchStrategy.handleTouchEvent(mBallContainer, event);
        // Returning true keeps the rest of the gesture, such as moves and the release, coming to
        // this view.
        return true;
    }

    @Override
    public void setEdge(int edge) {
        // HideIconViewAnimatorImpl reads this through getEdge to choose which way to slide.
        mEdge = edge;
    }

    @Override
    public int getEdge() {
        return mEdge;
    }

    @Override
    public View getIconView() {
        // The animator checks this view for a parent and for visibility before hiding.
        return this;
    }

    @Override
    public View getIconBall() {
        return mBall;
    }

    @Override
    public int getCurrentIconViewMode() {
        // Always the normal mode; this view has no other.
        return IconViewMode.NORMAL_MODE;
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mTouchStrategy;
    }

    /** showRedPoint: the menu has something new. */
    @Override
    public void updateViewContent(boolean showRedPoint) {
        mRedPoint.setVisibility(showRedPoint ? VISIBLE : GONE);
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator iconViewAnimator) {
        mHideIconViewAnimator = iconViewAnimator;
    }

    @Override
    public void startHideIcon(boolean fullShow, IconViewInterface iconView) {
        if (mHideIconViewAnimator != null) {
            mHideIconViewAnimator.startHideAnimator(iconView, fullShow);
        }
    }

    /** A drop shadow under the icon. */
    @Override
    public void startShadowIcon() {
        // Set on the container, whose oval background gives the shadow its round outline.
        mBallContainer.setElevation(ViewUtils.dip2px(getContext(), 3));
    }

    @Override
    public void clearViewAnimation() {
        // Clears only a view animation on the container. Window-position hiding is cleared by
        // clearIconLayoutAnimation.
        mBallContainer.clearAnimation();
    }

    @Override
    public void clearIconLayoutAnimation() {
        if (mHideIconViewAnimator != null) {
            // Uses the root view so the whole window, not only the container, returns to full
            // alpha.
            mHideIconViewAnimator.clearAnimator(getRootView());
        }
    }

    /** May be called from a worker thread. */
    @Override
    public void updateIconImage(final Bitmap bitmap) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replaces the placeholder oval; FIT_CENTER keeps the bitmap within the ball's
                // 20dp bounds.
                mBall.setImageBitmap(bitmap);
            }
        });
    }

    @Override
    public int getLayoutViewWidth() {
        // The container's size, not the outer frame's measured width.
        return mSourceSize;
    }

    @Override
    public int getLayoutViewHeight() {
        return mSourceSize;
    }

    @Override
    public void onDestroy() {
        // Stops the container animation and any pending or running idle hide, so neither outlives
        // the view.
        clearViewAnimation();
        clearIconLayoutAnimation();
    }
}
