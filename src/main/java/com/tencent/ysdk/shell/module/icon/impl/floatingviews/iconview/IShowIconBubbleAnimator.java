package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

/**
 * Grows the icon window into a bubble with a message and shrinks it back.
 */
public interface IShowIconBubbleAnimator {

    interface OnShowHideBubbleCallback {
        void onBubbleShowStart();

        void onBubbleShowCompleted();

        void onBubbleStretchOrShrinkStart();

        /** width: the bubble's current width in px. */
        void onBubbleStretchingOrShrinking(int width);

        void onBubbleStretchOrShrinkEnd();

        void onBubbleHideCompleted();
    }

    void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback);

    /**
     * Grows the icon window into a bubble showing msg; the callback hears each stage.
     */
    void showBubbleAndMsg(IconViewInterface iconView, String msg);

    /** Plays the hide sequence. */
    void clearAnimator(IconViewInterface iconView);

    void reset(IconViewInterface iconView);

    /**
     * True while a show or hide sequence is playing.
     */
    boolean isAnimatorRunning();
}
