/*
 * Wraps a plain IconView in a FrameLayout that can also show a rounded bubble background and a
 * one-line message. The bubble animator drives it through the OnShowHideBubbleCallback methods,
 * and each callback sets mMode and which child views are visible. mMode then decides three things:
 * whether hide requests reach the icon, which size getLayoutViewWidth/Height report, and what
 * getCurrentIconViewMode returns. Most other IconViewInterface calls pass straight to the wrapped
 * icon. The animator must be set before showBubble, the hide task or onBubbleHideCompleted can do
 * anything.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

/**
 * An IconView that can grow into a bubble with a message (config YSDK_ICON_BUBBLE=true): the
 * window view holds the bubble background, the message and the icon; the bubble animator sizes
 * and moves the window, and this view follows its callbacks.
 */
public class IconViewBubbleWrapper extends FrameLayout implements IconViewInterface,
        IShowIconBubbleAnimator.OnShowHideBubbleCallback {

    /**
     * The wrapped plain icon; edge, image, red point, shadow and hide animations all go to it.
     */
    private final IconView mIconView;
    /**
     * Background whose width the animator drives; it starts at width 0 and stays GONE except
     * between onBubbleStretchOrShrinkStart and onBubbleStretchOrShrinkEnd.
     */
    private final View mBubbleBg;
    /**
     * Single-line message text; it is shown only once onBubbleShowCompleted runs and is hidden
     * again whenever a stretch or shrink starts.
     */
    private final TextView mMsgView;
    private IShowIconBubbleAnimator mShowIconBubbleAnimator;
    /**
     * Read by startHideIcon, the layout size getters and getCurrentIconViewMode; only the bubble
     * callbacks change it.
     */
    private int mMode = IconViewMode.NORMAL_MODE;

    /**
     * Posted by onBubbleShowCompleted and cancelled in onDestroy; it hands the view back to the
     * animator, which starts the bubble's way out.
     */
    private final Runnable mHideBubbleTask = new Runnable() {
        @Override
        public void run() {
            mShowIconBubbleAnimator.clearAnimator(IconViewBubbleWrapper.this);
        }
    };

    public IconViewBubbleWrapper(Context context, IconView iconView) {
        super(context);
        mIconView = iconView;
        mBubbleBg = new View(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(IconViewConstants.BACKGROUND_COLOR);
        // Converted from dp with the view's own context, so the corner looks the same on every
        // screen density.
        bg.setCornerRadius(ViewUtils.dip2px(context, IconViewConstants.MASK_RADIUS_DP));
        // Math.max keeps the stroke at least 1 px, e.g. when dip2px rounds a thin dp width down to
        // 0.
        bg.setStroke(Math.max(1, ViewUtils.dip2px(context, IconViewConstants.MASK_STOKE_WIDTH)),
                IconViewConstants.BACKGROUND_RECT_COLOR);
        mBubbleBg.setBackground(bg);
        mBubbleBg.setVisibility(GONE);
        // Width 0 with full height: nothing shows until onBubbleStretchingOrShrinking gives it a
        // width.
        addView(mBubbleBg, new LayoutParams(0, LayoutParams.MATCH_PARENT));

        mMsgView = new TextView(context);
        mMsgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, IconViewConstants.MSG_TEXT_SIZE_SP);
        mMsgView.setTextColor(IconViewConstants.ICON_VIEW_MSG_TEXT_COLOR);
        mMsgView.setSingleLine(true);
        mMsgView.setVisibility(GONE);
        LayoutParams msgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        msgParams.leftMargin = ViewUtils.dip2px(context, IconViewConstants.MSG_LEFT_MARGIN_DP);
        msgParams.rightMargin = ViewUtils.dip2px(context, IconViewConstants.MSG_RIGHT_MARGIN_DP);
        msgParams.topMargin = ViewUtils.dip2px(context, IconViewConstants.MSG_TOP_MARGIN_DP);
        addView(mMsgView, msgParams);

        // Added last, so the FrameLayout draws the icon above the message and background; START
        // keeps it at the leading edge while the bubble widens.
        addView(mIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    /**
     * Also registers this view as the animator's callback, so this must run before any bubble is
     * shown.
     */
    public void setShowIconBubbleAnimator(IShowIconBubbleAnimator animator) {
        mShowIconBubbleAnimator = animator;
        mShowIconBubbleAnimator.setOnShowHideBubbleCallback(this);
    }

    public void showBubble(MsgItem msgItem) {
        // With no animator or no message, the call is dropped silently.
        if (mShowIconBubbleAnimator == null || msgItem == null) {
            return;
        }
        mShowIconBubbleAnimator.showBubbleAndMsg(this, msgItem.getText());
    }

    /**
     * Sets only the text; it stays hidden until onBubbleShowCompleted makes it visible.
     */
    public void setIconViewMsg(String msg) {
        mMsgView.setText(msg);
    }

    @Override
    public void onBubbleShowStart() {
        mMode = IconViewMode.BUBBLE_EMERGE_OR_SHRINK;
    }

    @Override
    public void onBubbleStretchOrShrinkStart() {
        mMode = IconViewMode.BUBBLE_STRETCHING_OR_SHRINKING;
        mMsgView.setVisibility(GONE);
        mBubbleBg.setVisibility(VISIBLE);
    }

    @Override
    public void onBubbleStretchingOrShrinking(int width) {
        // The width arrives in pixels, as LayoutParams takes it; setLayoutParams triggers a new
        // layout at that width.
        LayoutParams params = (LayoutParams) mBubbleBg.getLayoutParams();
        params.width = width;
        mBubbleBg.setLayoutParams(params);
    }

    @Override
    public void onBubbleShowCompleted() {
        mMode = IconViewMode.BUBBLE_MODE;
        mMsgView.setVisibility(VISIBLE);
        // The bubble stays up for HIDE_BUBBLE_TASK_DELAY ms and then hides on its own.
        postDelayed(mHideBubbleTask, IconViewConstants.HIDE_BUBBLE_TASK_DELAY);
    }

    @Override
    public void onBubbleStretchOrShrinkEnd() {
        mMode = IconViewMode.BUBBLE_EMERGE_OR_SHRINK;
        mBubbleBg.setVisibility(GONE);
    }

    /** Back to the plain icon, at the place it had before the bubble. */
    @Override
    public void onBubbleHideCompleted() {
        // NORMAL_MODE is set first, so any size that the calls below read from this view is the
        // plain icon's size.
        mMode = IconViewMode.NORMAL_MODE;
        mShowIconBubbleAnimator.reset(this);
        IconManager.getInstance().resetAndShowIconWindow();
    }

    @Override
    public void setEdge(int edge) {
        mIconView.setEdge(edge);
    }

    @Override
    public int getEdge() {
        return mIconView.getEdge();
    }

    @Override
    public View getIconView() {
        // Returns the wrapper, not the inner icon, so callers get the view that holds bubble,
        // message and icon together.
        return this;
    }

    @Override
    public View getIconBall() {
        return mIconView.getIconBall();
    }

    @Override
    public int getCurrentIconViewMode() {
        return mMode;
    }

    @Override
    public IconViewTouchStrategy getIconViewTouchStrategy() {
        return mIconView.getIconViewTouchStrategy();
    }

    @Override
    public void updateViewContent(boolean showRedPoint) {
        mIconView.updateViewContent(showRedPoint);
    }

    @Override
    public void setHideIconViewAnimator(IHideIconViewAnimator iconViewAnimator) {
        mIconView.setHideIconViewAnimator(iconViewAnimator);
    }

    /** The icon does not hide while it is a bubble. */
    @Override
    public void startHideIcon(boolean fullShow, IconViewInterface iconView) {
        // In any other mode the request is dropped, not deferred.
        if (mMode == IconViewMode.NORMAL_MODE) {
            mIconView.startHideIcon(fullShow, iconView);
        }
    }

    @Override
    public void startShadowIcon() {
        mIconView.startShadowIcon();
    }

    @Override
    public void clearViewAnimation() {
        mIconView.clearViewAnimation();
    }

    @Override
    public void clearIconLayoutAnimation() {
        mIconView.clearIconLayoutAnimation();
    }

    @Override
    public void updateIconImage(Bitmap bitmap) {
        mIconView.updateIconImage(bitmap);
    }

    /** The plain icon's size, or the full bubble's while it is shown. */
    @Override
    public int getLayoutViewWidth() {
        // Any non-normal mode, including the mid-stretch ones, reports the full BUBBLE_WIDTH_DP in
        // pixels, converted with the application context.
        return mMode == IconViewMode.NORMAL_MODE ? mIconView.getLayoutViewWidth()
                : ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_WIDTH_DP);
    }

    @Override
    public int getLayoutViewHeight() {
        // Same rule as the width: outside NORMAL_MODE it gives BUBBLE_HEIGHT_DP in pixels.
        return mMode == IconViewMode.NORMAL_MODE ? mIconView.getLayoutViewHeight()
                : ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_HEIGHT_DP);
    }

    @Override
    public void onDestroy() {
        // Removes a pending hide task so it cannot run on the animator after the view is gone.
        removeCallbacks(mHideBubbleTask);
        mIconView.onDestroy();
    }
}
