/*
 * Holds fixed sizes, timings and colors for the floating ball and its message bubble. Sizes are in
 * dp, or sp for text, as their names mark, so they need scaling by display density before use as
 * pixels. The colors are parsed as #AARRGGBB strings once, when the class loads.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/**
 * 常量类
 */
public class IconViewConstants {

    /**
     * 球直径 dp
     */
    public static final int BUBBLE_BALL_SIZE_DP = 26;

    /**
     * 球内边距 dp
     */
    public static final int BUBBLE_BALL_PADDING_DP = 5;

    /**
     * 气泡宽度 dp
     */
    public static final int BUBBLE_WIDTH_DP = 139;
    /**
     * 气泡高度 dp
     */
    public static final int BUBBLE_HEIGHT_DP = 52;

    /**
     * 气泡图片宽高 dp
     */
    public static final int BUBBLE_SOURCE_SIZE_DP = 44;

    /**
     * Size in dp of the image drawn in the ball, as distinct from the ball's own
     * BUBBLE_BALL_SIZE_DP diameter.
     */
    public static final int BUBBLE_BALL_SOURCE_SIZE_DP = 20;

    /**
     * 气泡靠近球的部分的长度 dp
     */
    public static final int BUBBLE_MARGIN_DP = 7;

    /**
     * 展开或收缩气泡的时间 ms
     */
    public static final long TIME_EMERGE_BUBBLE = 400L;

    /**
     * 伸长或缩短气泡的时间 ms
     */
    public static final long TIME_STRETCH_BUBBLE = 500L;

    /**
     * 消息文字距左边的偏移
     */
    public static final int MSG_LEFT_MARGIN_DP = 42;

    /**
     * 消息文字距右边的偏移
     */
    public static final int MSG_RIGHT_MARGIN_DP = 8;

    /**
     * Top offset of the message text in dp, used alongside the left and right margins above.
     */
    public static final int MSG_TOP_MARGIN_DP = 15;

    /**
     * In sp, so the text follows the user's font scale setting.
     */
    public static final int MSG_TEXT_SIZE_SP = 14;

    /**
     * 背景颜色
     */
    @ColorInt
    public static final int BACKGROUND_COLOR = Color.parseColor("#e6ffffff");

    /**
     * 描边颜色
     */
    @ColorInt
    public static final int BACKGROUND_RECT_COLOR = Color.parseColor("#26000000");

    /**
     * view 描边 dp
     */
    public static final float MASK_STOKE_WIDTH = 0.5f;

    /**
     * 圆角 dp
     */
    public static final int MASK_RADIUS_DP = 3;

    /**
     * Message text color; the leading byte of the string is alpha, as with the other colors here.
     */
    @ColorInt
    public static final int ICON_VIEW_MSG_TEXT_COLOR = Color.parseColor("#d9000000");

    /**
     * 隐藏气泡的延迟 ms
     */
    public static final long HIDE_BUBBLE_TASK_DELAY = 2000L; //2000ms


}
