package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 处理IconView的触摸事件Interface
 * 通过添加的IconViewInterceptor对刘海屏等设备上的坐标进行修正
 */
public interface IconViewTouchStrategy {

    /**
     * These values are plain ints from 0 to 3, so callers can compare them directly or use them in
     * a switch.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface IconEdge {
        /**
         * 欣赏点击的位置在左边
         */
        int ICON_EDGE_LEFT = 0b0000;
        /**
         * 欣赏点击的位置在右边
         */
        int ICON_EDGE_RIGHT = 0b0001;
        /**
         * 欣赏点击的位置在上边
         */
        int ICON_EDGE_UP = 0b0010;
        /**
         * 欣赏点击的位置在下边
         */
        int ICON_EDGE_DOWN = 0b0011;
    }

    /**
     * Every callback here is optional for the strategy, because it checks for null before each
     * call.
     */
    interface IconViewTouchCallback {
        /**
         * 轻点
         *
         * @param view IconView
         */
        void onClick(View view);

        /**
         * 按下
         */
        void onTouchDown();

        /**
         * 移动
         *
         * @param x 横坐标
         * @param y 纵坐标
         */
        void onTouchMove(int x, int y);

        /**
         * 抬起
         *
         * @param x        横坐标
         * @param y        纵坐标
         * @param iconEdge 所处的边
         */
        void onTouchUp(int x, int y, @IconEdge int iconEdge);

        /**
         * 取消
         */
        void onCancel();
    }

    /**
     * 设置应用是否支持刘海屏
     *
     * @param support 是否支持
     */
    void setAppNotchSupport(boolean support);

    /**
     * 添加工具类
     *
     * @param interceptor 坐标修正工具
     */
    void addInterceptor(IconViewInterceptor interceptor);

    /**
     * MotionEvent
     *
     * @param view        view
     * @param motionEvent motionEvent
     */
    void handleTouchEvent(View view, MotionEvent motionEvent);

    /**
     * 强制矫正IconView位置
     *
     * @param view  iconView
     * @param point 坐标
     */
    void forceCorrectLocation(View view, Point point);

    /**
     * 矫正IconView位置
     *
     * @param view  iconView
     * @param point 坐标
     */
    void correctLocation(View view, Point point);

    /**
     * This returns the rect from the last interceptor that corrected a point, and it starts empty.
     */
    Rect getScreenRect();
}
