/*
 * Turns raw touch events on the floating icon into tap, drag and release callbacks.
 * handleTouchEvent routes each action: DOWN records the press and starts two timers on the main
 * looper, a MOVE past the threshold ends the tap window and reports the icon's new top-left, and
 * UP reports either a tap or a release with the nearest screen edge. Every y value is taken below
 * the status bar. Positions pass through the added interceptors only while the static notch flag
 * is on, and the first interceptor that corrects a point also supplies the rect returned by
 * getScreenRect.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch.IconViewInterceptor;

import java.util.ArrayList;
import java.util.List;

/**
 * 触摸事件的处理策略,支持刘海屏和横竖屏点击、拖拽
 */
public class IconViewCommonTouchStrategy implements IconViewTouchStrategy {
    private static final String TAG = "IconViewCommonTouchStrategy";

    /**
     * Taps are limited by the platform long-press timeout; once the delayed CLICK_CALLBACK clears
     * mIsClick, the release is treated as a drag end.
     */
    private static final long CLICK_TIME_OUT = ViewConfiguration.getLongPressTimeout();
    /**
     * 距离按下在view内部的坐标
     */
    private float xInView;
    private float yInView;
    /**
     * 按下时及当前在屏幕中的坐标
     */
    private float xDownInScreen;
    private float yDownInScreen;
    /**
     * Refreshed at the start of every event, so these always hold the latest pointer position.
     */
    private float xInScreen;
    private float yInScreen;
    /**
     * 最小的滑动距离,小于此距离的滑动都视为点击事件
     */
    private static final int MIN_MOVE_DISTANCE = 12;
    /**
     * A press within 1000 ms of the last one is dropped, unless that earlier press became a drag,
     * which clears the throttle early.
     */
    private static final long THROTTLE_TIME_OUT = 1000;
    /**
     * True from DOWN until the long-press timer fires or the first MOVE beyond MIN_MOVE_DISTANCE.
     */
    private boolean mIsClick;
    /**
     * Keeps onClick to at most one call per press, even if UP arrives twice.
     */
    private boolean mIsClickConsumed;
    private boolean mIsThrottle;
    /**
     * Set on DOWN from the throttle flag and then read by MOVE and UP, so a dropped press stays
     * ignored for its whole gesture.
     */
    private boolean mIsPressDropped;
    private IconViewTouchCallback mCallback;
    private Context mContext;

    /**
     * Interceptors are tried in the order they were added.
     */
    private List<IconViewInterceptor> mInterceptor = new ArrayList<>();
    /**
     * 记录修正坐标,如果为刘海屏的话 修正后的便宜需要全局变量叠加
     */
    private Point mLocation = new Point();
    /**
     * 屏幕区域
     */
    private Rect mScreenRect = new Rect();

    /**
     * Static, so setAppNotchSupport on any instance changes the behavior of every instance.
     */
    private static boolean sIsAppNotchSupport = false;

    private static final int BASE_WHAT = 21;
    /**
     * The two shifts give distinct what codes, 21504 and 43008, so each timer can be removed
     * without touching the other.
     */
    private static final int CLICK_CALLBACK = (BASE_WHAT << 10);
    private static final int THROTTLE_CALLBACK = (BASE_WHAT << 11);
    /**
     * Timer messages run on the main thread and only clear the flags.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLICK_CALLBACK:
                    mIsClick = false;
                    break;
                case THROTTLE_CALLBACK:
                    mIsThrottle = false;
                    break;
                default:
            }
        }
    };

    public IconViewCommonTouchStrategy(Context context, IconViewTouchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void handleTouchEvent(View view, MotionEvent motionEvent) {
        xInScreen = motionEvent.getRawX();
        // handleActionDown applies the same status bar offset to the down point, so the drag
        // distances compare values in the same space.
        yInScreen = motionEvent.getRawY() - getStatusBarHeight();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While throttled, the press is dropped, and so are the MOVE and UP events of the
                // same gesture, which would otherwise reuse the previous press's state.
                mIsPressDropped = mIsThrottle;
                if (mIsThrottle) {
                    Logger.d(TAG, "isThrottle");
                    return;
                }
                handleActionDown(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within 12 px of the down point on both axes are ignored, so a small wobble
                // still counts as a tap.
                if (mIsPressDropped || !needUpdateViewPosition()) {
                    break;
                }
                handleActionMove(view);
                break;
            case MotionEvent.ACTION_UP:
                // handleActionClick returns true when it took the release as a tap. The edge and
                // release logic runs only for drags, or for presses held past the long-press
                // timeout.
                if (mIsPressDropped || handleActionClick(view)) {
                    break;
                }
                handleActionUp(view);
                break;
            // Only the callback is told; flags and pending timers are left unchanged.
            case MotionEvent.ACTION_CANCEL:
                if (mCallback != null) {
                    mCallback.onCancel();
                }
                break;
            default:
                break;
        }
    }

    private void handleActionDown(MotionEvent motionEvent) {
        mIsClick = true;
        mIsClickConsumed = false;
        // Cleared by THROTTLE_CALLBACK after 1 s, or at once by a drag.
        mIsThrottle = true;
        // 超过CLICK_TIME_OUT后不再视为点击
        mHandler.sendEmptyMessageDelayed(CLICK_CALLBACK, CLICK_TIME_OUT);
        // 防抖，1s(THROTTLE_TIME_OUT)内只处理第一次事件
        mHandler.sendEmptyMessageDelayed(THROTTLE_CALLBACK, THROTTLE_TIME_OUT);
        if (mCallback != null) {
            mCallback.onTouchDown();
        }
        // Offset of the finger inside the icon. Moves subtract it so the icon does not jump to put
        // its corner under the finger.
        xInView = motionEvent.getX();
        yInView = motionEvent.getY();
        xDownInScreen = motionEvent.getRawX();
        yDownInScreen = motionEvent.getRawY() - getStatusBarHeight();
    }

    private void handleActionMove(View view) {
        // Only the first qualifying move does this. Removing the throttle lets a new press right
        // after a drag go through.
        if (mIsClick) {
            mIsClick = false;
            mIsThrottle = false;
            mHandler.removeMessages(CLICK_CALLBACK);
            mHandler.removeMessages(THROTTLE_CALLBACK);
        }
        if (mCallback != null) {
            // Example: raw (500, 300) with a 60 px status bar gives yInScreen 240. With the finger
            // grabbed at (20, 15), the icon's top-left is (480, 225).
            int x = (int) (xInScreen - xInView);
            int y = (int) (yInScreen - yInView);
            mLocation.x = x;
            mLocation.y = y;
            // The correction may change mLocation in place. The same Point is reused on every
            // move, so the callback gets the corrected values.
            correctLocation(view, mLocation);
            mCallback.onTouchMove(mLocation.x, mLocation.y);
        }
    }

    private boolean handleActionClick(View view) {
        if (mIsClick) {
            // A repeated UP for the same press is swallowed and does not fire onClick again.
            if (mIsClickConsumed) {
                return true;
            }
            mIsClickConsumed = true;
            mHandler.removeMessages(CLICK_CALLBACK);
            if (mCallback != null) {
                mCallback.onClick(view);
            }
            return true;
        }
        // Returning false means the press is no longer a tap, so the caller treats it as the end
        // of a drag.
        return false;
    }

    private void handleActionUp(View view) {
        int edge = judgeEdge();
        Logger.d(TAG, "edge : " + edge);
        if (mCallback != null) {
            // Unlike a move, the release reports the finger position, not the icon's top-left.
            mLocation.x = (int) xInScreen;
            mLocation.y = (int) yInScreen;
            correctLocation(view, mLocation);
            Logger.d(TAG, "x : " + mLocation.x + " , y : " + mLocation.y);
            mCallback.onTouchUp(mLocation.x, mLocation.y, edge);
        }
    }

    /**
     * 松手之后判断处于到哪条边
     *
     * @return 处于哪条边
     */
    @IconViewTouchStrategy.IconEdge
    private int judgeEdge() {
        @IconEdge
        int edge;
        // The icon's left x against half the width picks the side. The finger's y picks the top or
        // bottom half. Then the finger's distance to that side is compared with its distance to
        // the nearer top or bottom edge, and a tie goes to the side. Example on 1080x1920: finger
        // (1000, 400) with xInView 20 gives 980 > 540, so the right half; 400 <= 1520, so the top;
        // 80 <= 400, so RIGHT.
        int screenWidthOfPhone = ViewUtils.getScreenWidth(mContext);
        int screenHeightOfPhone = ViewUtils.getScreenHeight(mContext);
        if (xInScreen - xInView > screenWidthOfPhone / 2.0f) {
            if (yInScreen <= screenHeightOfPhone - yInScreen) {
                if (screenWidthOfPhone - xInScreen <= yInScreen) {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_RIGHT;
                } else {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_UP;
                }
            } else {
                if (screenWidthOfPhone - xInScreen <= screenHeightOfPhone - yInScreen) {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_RIGHT;
                } else {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_DOWN;
                }
            }
        } else {
            if (yInScreen <= screenHeightOfPhone - yInScreen) {
                if (xInScreen <= yInScreen) {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_LEFT;
                } else {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_UP;
                }
            } else {
                if (xInScreen <= screenHeightOfPhone - yInScreen) {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_LEFT;
                } else {
                    edge = IconViewTouchStrategy.IconEdge.ICON_EDGE_DOWN;
                }
            }
        }
        return edge;
    }

    private boolean needUpdateViewPosition() {
        // Either axis alone is enough. For example, dx 10 and dy 13 still count as a move.
        return (Math.abs(xInScreen - xDownInScreen) > MIN_MOVE_DISTANCE) || (Math.abs(yInScreen - yDownInScreen) > MIN_MOVE_DISTANCE);
    }

    @Override
    public void addInterceptor(IconViewInterceptor interceptor) {
        mInterceptor.add(interceptor);
    }

    @Override
    public void forceCorrectLocation(View view, Point point) {
        correctLocation(view, point, true);
    }

    @Override
    public void correctLocation(View view, Point point) {
        correctLocation(view, point, false);
    }

    private void correctLocation(View view, Point point, boolean isForceCorrect) {
        // With notch support off, the point is left untouched and mScreenRect keeps its last
        // value, which starts as an empty Rect.
        if (!sIsAppNotchSupport) {
            Logger.d(TAG, "app not support notch");
            return;
        }
        for (IconViewInterceptor interceptor : mInterceptor) {
            // Stops at the first interceptor that reports a correction. Later interceptors are not
            // consulted and cannot change the screen rect.
            if (interceptor.correctLocation(view, point, isForceCorrect)) {
                mScreenRect = interceptor.getScreenRect();
                break;
            }
        }
    }

    @Override
    public void setAppNotchSupport(boolean support) {
        sIsAppNotchSupport = support;
    }

    @Override
    public Rect getScreenRect() {
        // Returns the field itself, not a copy.
        return mScreenRect;
    }

    private int getStatusBarHeight() {
        // Read from the current activity on every call, so the offset follows whichever activity
        // is showing.
        return ViewUtils.getStatusBarHeight(YSDKSystem.getInstance().getActivity());
    }
}
