/*
 * Animates a floating icon window into a message bubble and back again. A show first checks the
 * guards, then runs two animators in sequence. The emerge phase grows the window, the ball
 * container and the ball, and slides the window toward a target point worked out once from the
 * edge, the orientation and the screen width. The stretch phase then sets the window to full
 * bubble size and reports an int width to the callback on every frame. A hide runs the reverse: it
 * reports the shrinking width, then shrinks the three sizes and slides the window back to the
 * position recorded when the show began. Every phase writes into the shared mLayoutParams and
 * pushes it through the current activity's WindowManager, and mIsAnimatorRunning makes show and
 * clear requests return early while a set is running.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;

public class ShowHideIconBubbleAnimatorImpl implements IShowIconBubbleAnimator {

    private static final String TAG = "ShowIconBubbleAnimatorImpl";
    /**
     * The caller's params object, mutated in place: each frame writes x, y, width and height into
     * it and then passes the same object to updateViewLayout. Its x and y when a show is built
     * become that show's source position.
     */
    private WindowManager.LayoutParams mLayoutParams;
    /**
     * 是否在执行动画
     */
    private boolean mIsAnimatorRunning = false;

    /**
     * Filled in by the show set's onAnimationStart with the pre-show x and y, and read by
     * rollbackLocation during a hide. It stays at (0, 0) until the first show actually starts.
     */
    private Point mBeforeLocation = new Point();

    /**
     * 气泡显示/隐藏回调
     */
    private OnShowHideBubbleCallback mCallback;

    /**
     * 气泡与屏幕边缘的间距
     */
    private int mBubbleMargin;

    /**
     * 气泡动画执行的高度
     */
    private int mBubbleHeight;

    /**
     * 气泡显示后的宽度
     */
    private int mBubbleWidth;

    /**
     * 气泡中小球大小
     */
    private int mBubbleBallSize;

    /**
     * 气泡中小球源大小
     */
    private int mBubbleBallSourceSize;

    /**
     * 气泡容器（小球容器）原始大小，用于显示气泡恢复初始状态
     */
    private int mBubbleSourceSize;

    /**
     * Every dp constant is converted to pixels once here, using the application context, so these
     * sizes stay fixed for the lifetime of the instance.
     */
    public ShowHideIconBubbleAnimatorImpl(@NonNull WindowManager.LayoutParams params) {
        this.mLayoutParams = params;

        this.mBubbleMargin = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_MARGIN_DP);
        this.mBubbleHeight = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_HEIGHT_DP);
        this.mBubbleWidth = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_WIDTH_DP);
        this.mBubbleBallSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_BALL_SIZE_DP);
        this.mBubbleBallSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_BALL_SOURCE_SIZE_DP);
        this.mBubbleSourceSize = ViewUtils.dip2px(YSDKSystem.getInstance().getApplicationContext(), IconViewConstants.BUBBLE_SOURCE_SIZE_DP);
    }

    @Override
    public void setOnShowHideBubbleCallback(OnShowHideBubbleCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void showBubbleAndMsg(IconViewInterface iconView, String msg) {
        // The guards run in order: busy flag, null wrapper, then a missing, non-visible or
        // detached icon view. Any failure drops the request silently, and the message is not
        // stored either.
        if (mIsAnimatorRunning) {
            return;
        }
        if (iconView == null) {
            return;
        }
        if (iconView.getIconView() == null || iconView.getIconView().getVisibility() != View.VISIBLE
                || iconView.getIconView().getParent() == null) {
            return;
        }
        // Only the bubble wrapper type receives the text. Other implementations still animate, but
        // with no message set.
        if (iconView instanceof IconViewBubbleWrapper) {
            ((IconViewBubbleWrapper) iconView).setIconViewMsg(msg);
        }
        startShowBubbleAnimator(iconView);
    }


    private void startShowBubbleAnimator(IconViewInterface iconView) {
        final int edge = iconView.getEdge();
        final int sourceX = mLayoutParams.x;
        final int sourceY = mLayoutParams.y;
        // The current window width and height become the start size of the emerge phase, which
        // grows toward a square of mBubbleHeight.
        Animator enlargeAnimator = getEmergeAnimator(iconView, edge, sourceX, sourceY,
                mLayoutParams.width, mLayoutParams.height);
        ValueAnimator stretchingAnimator = getStretchOrShrinkValueAnimator(iconView, mBubbleHeight, mBubbleWidth, true);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mBeforeLocation.x = sourceX;
                mBeforeLocation.y = sourceY;
                // The busy flag is raised in onAnimationStart, not when start() is called, so
                // showBubbleAndMsg calls made before the first frame are not blocked by
                // it.
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleShowStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleShowCompleted();
                }
            }
        });
        // The order matters: the stretch phase's start listener sets the window to its full bubble
        // size, and that must only happen after the emerge phase has reached its square size.
        animatorSet.playSequentially(enlargeAnimator, stretchingAnimator);
        animatorSet.start();
    }

    /**
     * 一级：放大动画
     * 逻辑：变化icon容器&内部小球，修改位移坐标
     * */
    private Animator getEmergeAnimator(final IconViewInterface iconView, final int edge,
            final int sourceX, final int sourceY,
            final int sourceWidth, final int sourceHeight) {
        // The target point is a copy, corrected once while the animator is built rather than on
        // each frame. The orientation and screen width are therefore read now, before the set
        // starts.
        final Point point = new Point(sourceX, sourceY);
        correctSourceLocation(edge, iconView, point, sourceWidth, sourceHeight,
                ViewUtils.getScreenWindowWidth(getCurrentActivity()));
        // The float values themselves are never read; the listeners use only getAnimatedFraction,
        // so the start and end values only need to differ.
        ValueAnimator enlargeAnimator = ValueAnimator.ofFloat(sourceWidth, mBubbleHeight);
        enlargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //放大icon容器（小球外面的大view）
                enlargeIconViewSize(iconView, animation, sourceWidth, sourceHeight,
                        mBubbleHeight, mBubbleHeight, mLayoutParams);
                // The ball's container is resized only when the ball's parent is a View. Otherwise
                // only the window and the ball change size.
                if (iconView.getIconBall().getParent() instanceof View) {
                    enlargeIconBallSize((View) iconView.getIconBall().getParent(), animation,
                            mBubbleSourceSize, mBubbleSourceSize, mBubbleHeight, mBubbleHeight);
                }
                //放大小球
                enlargeIconBallSize(iconView.getIconBall(), animation, mBubbleBallSourceSize, mBubbleBallSourceSize,
                        mBubbleBallSize, mBubbleBallSize);
                //修改容器位置
                modifyLocation(animation, point.x, point.y, edge, sourceX, sourceY, mLayoutParams);
                // 更新大框（小球外面的大view）
                getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
            }
        });
        enlargeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 清除原有动画
                iconView.clearViewAnimation();
                // 清除原有图标布局动画
                iconView.clearIconLayoutAnimation();
            }
        });
        enlargeAnimator.setDuration(IconViewConstants.TIME_EMERGE_BUBBLE);
        return enlargeAnimator;
    }

    /**
     * 结束气泡动画
     */
    private void startHideBubbleAnimator(IconViewInterface iconView) {
        // The arguments are swapped relative to the show, so the reported width falls from bubble
        // width to bubble height. With isStretch false the window is not resized when this phase
        // starts.
        ValueAnimator shrinkAnimator =
                getStretchOrShrinkValueAnimator(iconView, mBubbleWidth, mBubbleHeight, false);
        // Built now, so it captures the window's current x and y, which is the bubble position, as
        // the point from which rollbackLocation starts.
        Animator shrinkIconAnimator = getShrinkAnimator(iconView);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.playSequentially(shrinkAnimator, shrinkIconAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The shrink animator's own start listener calls onBubbleStretchOrShrinkStart too,
                // so a callback may see that event from both listeners when a hide starts.
                mIsAnimatorRunning = true;
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsAnimatorRunning = false;
                if (mCallback != null) {
                    mCallback.onBubbleHideCompleted();
                }
            }
        });
        animatorSet.start();
    }

    /**
     * 二级动画：气泡伸展/收缩动画，宽度在初始宽度与气泡宽度之间变化
     */
    private ValueAnimator getStretchOrShrinkValueAnimator(final IconViewInterface iconView, final int startValue,
            final int endValue,
            final boolean isStretch) {
        // The value is an int between the two sizes, and each frame forwards it unchanged to the
        // callback. This animator never touches the window on its frames.
        ValueAnimator stretchingAnimator = ValueAnimator.ofInt(startValue, endValue);
        stretchingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                if (mCallback != null) {
                    mCallback.onBubbleStretchingOrShrinking(value);
                }
            }
        });
        stretchingAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkStart();
                }
                // For a stretch, the window jumps to its full bubble size before the first frame,
                // so the per-frame widths only reach the callback and need no further window
                // updates.
                if (isStretch) {
                    mLayoutParams.width = mBubbleWidth;
                    mLayoutParams.height = mBubbleHeight;
                    getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
                }
            }
        });
        stretchingAnimator.setDuration(IconViewConstants.TIME_STRETCH_BUBBLE);
        return stretchingAnimator;
    }

    /**
     * 缩小动画
     */
    private Animator getShrinkAnimator(final IconViewInterface iconView) {
        // Captured when the hide is built, so these are the bubble's x and y and the rollback
        // starts from them.
        final int sourceX = mLayoutParams.x;
        final int sourceY = mLayoutParams.y;
        // As with the emerge phase, only the animated fraction is used, so the end value taken
        // from getLayoutViewWidth does not set any size.
        ValueAnimator shrinkAnimator = ValueAnimator.ofInt(mBubbleHeight, iconView.getLayoutViewWidth());
        shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 缩小小球
                enlargeIconBallSize(iconView.getIconBall(), animation, mBubbleBallSize, mBubbleBallSize,
                        mBubbleBallSourceSize, mBubbleBallSourceSize);
                if (iconView.getIconBall().getParent() instanceof View) {
                    enlargeIconBallSize((View) iconView.getIconBall().getParent(), animation,
                            mBubbleHeight, mBubbleHeight, mBubbleSourceSize, mBubbleSourceSize);
                }
                // 缩小icon容器宽高
                enlargeIconViewSize(iconView, animation, mBubbleHeight, mBubbleHeight,
                        mBubbleSourceSize, mBubbleSourceSize, mLayoutParams);
                //调整位置
                rollbackLocation(animation, sourceX, sourceY, mLayoutParams);
                getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);
            }
        });
        shrinkAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The full bubble size is applied again before the first frame, which then shrinks
                // the window to a square. This start also signals the callback that the width
                // phase has ended.
                mLayoutParams.width = mBubbleWidth;
                mLayoutParams.height = mBubbleHeight;
                getWindowManager().updateViewLayout(iconView.getIconView(), mLayoutParams);

                if (mCallback != null) {
                    mCallback.onBubbleStretchOrShrinkEnd();
                }
            }
        });
        // It uses the same duration constant as the emerge phase, so shrinking back takes as long
        // as growing did.
        shrinkAnimator.setDuration(IconViewConstants.TIME_EMERGE_BUBBLE);
        return shrinkAnimator;
    }

    private void rollbackLocation(ValueAnimator animation, int sourceX, int sourceY,
            WindowManager.LayoutParams layoutParams) {
        // Moves linearly from the bubble position back to mBeforeLocation. For example, source x
        // 700, before x 900 and fraction 0.5 give x 800.
        float xDiff = (mBeforeLocation.x - sourceX) * animation.getAnimatedFraction();
        float yDiff = (mBeforeLocation.y - sourceY) * animation.getAnimatedFraction();

        layoutParams.x = (int) (sourceX + xDiff);
        layoutParams.y = (int) (sourceY + yDiff);
    }

    private void correctSourceLocation(int edge, IconViewInterface iconView, Point point, int width, int height,
            int screenWindowWidth) {
        // Orientations other than portrait and landscape leave the point at the source position,
        // so the emerge phase then resizes the window without moving it.
        int screenOrientation = DeviceUtils.getOrientation(getCurrentActivity());
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            correctPortraitLocation(edge, iconView, point, width, height, screenWindowWidth);
        } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            correctLandscapeLocation(edge, iconView, point, width, height, screenWindowWidth);
        }
    }

    private void correctPortraitLocation(int edge, IconViewInterface iconView, Point point, int width, int height,
            int screenWindowWidth) {
        switch (edge) {
            // Vertical centring moves y by half the height difference. For example, height 44 and
            // mBubbleHeight 52 give y -= 4.
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_LEFT: // 左侧
                // On the left edge the bubble is pinned to the margin, whatever the source x was.
                point.x = mBubbleMargin;
                // The float sum is truncated back to int by the compound assignment. For example,
                // height 45 and bubble height 52 give -3.5, and y 100 becomes 96.
                point.y += height / 2f - mBubbleHeight / 2f;
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_RIGHT: // 右侧
                // Clamping keeps the full bubble on screen. For example, screen 1080, margin 10,
                // bubble width 300 and x 900 give 1210 > 1080, so x becomes 770.
                if (point.x + mBubbleWidth + mBubbleMargin > screenWindowWidth) {
                    point.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                }
                point.y += height / 2f - mBubbleHeight / 2f;
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_UP: // 顶部
                // 触发点击上部边界回弹后，修复位置再执行动画
                if (iconView.getIconViewTouchStrategy() == null) {
                    // Without a touch strategy the point is left at the source position, so an
                    // upper-edge show grows the window but doesn't move it.
                    return;
                }
                // The point is handed to the touch strategy first, and the margin and horizontal
                // offsets below are added to whatever position it leaves.
                iconView.getIconViewTouchStrategy().forceCorrectLocation(iconView.getIconView(), point);
                point.y += mBubbleMargin;
                if (point.x + mBubbleWidth + mBubbleMargin > screenWindowWidth) {
                    point.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    // Centres the square bubble on the icon. For example, width 44 and bubble
                    // height 52 give x += 22 - 26, which is -4.
                    point.x += width / 2f - mBubbleHeight / 2f;
                }
                break;
            default:
                break;
        }
    }

    private void correctLandscapeLocation(int edge, IconViewInterface iconView, Point point, int width, int height,
            int screenWindowWidth) {
        switch (edge) {
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_LEFT: // 左侧
                // Same rule as the upper edge in portrait: with no strategy the point is left
                // unchanged.
                if (iconView.getIconViewTouchStrategy() == null) {
                    return;
                }
                iconView.getIconViewTouchStrategy().forceCorrectLocation(iconView.getIconView(), point);
                // A negative x left by the strategy is raised to 0 before the margin is added, so
                // the bubble starts exactly one margin in from the screen edge.
                if (point.x < 0) {
                    point.x = 0;
                }
                point.x += mBubbleMargin;
                point.y += height / 2f - mBubbleHeight / 2f;
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_RIGHT: // 右侧
                // Unlike portrait, the right edge always pins the bubble to the right margin, even
                // if it would have fit.
                point.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                point.y += height / 2f - mBubbleHeight / 2f;
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_UP: // 顶部
                // 气泡超出屏幕右侧则贴近右侧边缘，否则相对图标居中
                if (point.x + mBubbleWidth + mBubbleMargin > screenWindowWidth) {
                    point.x = screenWindowWidth - mBubbleMargin - mBubbleWidth;
                } else {
                    point.x += width / 2f - mBubbleHeight / 2f;
                }
                // Here y is set to the margin itself, while portrait adds the margin to the
                // current y.
                point.y = mBubbleMargin;
                break;
            default:
                break;
        }
    }

    /**
     * 放大/缩小气泡容器，不是小球
     * */
    private void enlargeIconViewSize(IconViewInterface iconView,
            ValueAnimator animation, int fromWidth, int fromHeight, int toWidth, int toHeight,
            WindowManager.LayoutParams layoutParams) {
        // Linear interpolation written only into the params. For example, from 44 to 52 at
        // fraction 0.5 gives 48, and the caller applies it through updateViewLayout.
        float widthDiff = (toWidth - fromWidth) * animation.getAnimatedFraction();
        float heightDiff = (toHeight - fromHeight) * animation.getAnimatedFraction();
        layoutParams.width = (int) (fromWidth + widthDiff);
        layoutParams.height = (int) (fromHeight + heightDiff);
    }

    /**
     * 放大/缩小小球或小球容器
     * */
    private void enlargeIconBallSize(View iconBall, ValueAnimator animation, int fromWidth, int fromHeight,
            int toWidth, int toHeight) {
        float widthDiff = (toWidth - fromWidth) * animation.getAnimatedFraction();
        float heightDiff = (toHeight - fromHeight) * animation.getAnimatedFraction();

        // The view's existing LayoutParams are edited and then set back so the change takes
        // effect. This assumes the view already has LayoutParams, and each call logs the new size.
        ViewGroup.LayoutParams ballParams = iconBall.getLayoutParams();
        ballParams.width = (int) (fromWidth + widthDiff);
        ballParams.height = (int) (fromHeight + heightDiff);
        Logger.d(TAG, "width : " + ballParams.width + " , height : " + ballParams.height);
        iconBall.setLayoutParams(ballParams);
    }

    /**
     * 放大/缩小气泡容器时根据icon位置移动LayoutParam
     * */
    private void modifyLocation(ValueAnimator animation, int toX, int toY,
            int edge, int fromX, int fromY, WindowManager.LayoutParams layoutParams) {
        // Only the left, right and upper edges move the window. Any other edge value returns early
        // and keeps x and y unchanged.
        switch (edge) {
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_LEFT:
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_RIGHT:
                break;
            case IconViewTouchStrategy.IconEdge.ICON_EDGE_UP:
                break;

            default:
                return;
        }

        float xDiff = (toX - fromX) * animation.getAnimatedFraction();
        float yDiff = (toY - fromY) * animation.getAnimatedFraction();

        layoutParams.x = (int) (fromX + xDiff);
        layoutParams.y = (int) (fromY + yDiff);
    }

    @Override
    public void clearAnimator(IconViewInterface iconView) {
        // Clearing plays the full hide sequence, but not on top of a running show or hide: a show
        // schedules its own hide when it completes.
        if (mIsAnimatorRunning) {
            return;
        }
        startHideBubbleAnimator(iconView);
    }

    /**
     * 重置两个容器大小
     */
    @Override
    public void reset(IconViewInterface iconView) {
        // Puts both sizes straight back to their source values with no animation. Here the
        // container is resized only when the ball's parent is a ViewGroup.
        ViewParent ballParent = iconView.getIconBall().getParent();

        if (ballParent instanceof ViewGroup) {
            ViewGroup.LayoutParams params = ((ViewGroup) ballParent).getLayoutParams();
            // The params objects are modified in place; setLayoutParams is not called on either
            // view.
            params.height = params.width = mBubbleSourceSize;
        }

        ViewGroup.LayoutParams iconBallParams = iconView.getIconBall().getLayoutParams();
        iconBallParams.height = iconBallParams.width = mBubbleBallSourceSize;
    }

    @Override
    public boolean isAnimatorRunning() {
        return mIsAnimatorRunning;
    }

    private Activity getCurrentActivity() {
        // Fetched on every call, so sizes, orientation and the WindowManager always come from
        // whichever activity YSDKSystem currently reports.
        return YSDKSystem.getInstance().getActivity();
    }

    private WindowManager getWindowManager() {
        // Each window update goes through the current activity's WindowManager, so that activity
        // must be available whenever a frame runs.
        return getCurrentActivity().getWindowManager();
    }

}
