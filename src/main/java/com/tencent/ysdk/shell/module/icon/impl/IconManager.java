/*
 * Shows a draggable floating icon and a float menu as overlay windows on the current activity's
 * WindowManager, through one lazily created manager instance. showIconWindow builds the icon view
 * once (initIconView), creates one shared LayoutParams whose position comes from storage keyed by
 * the login open_id, clamps it to the screen, and adds or updates the view. Touch callbacks from
 * the touch strategy move the icon, add a drop-zone background during drags, and on release either
 * hide the icon and ask about closing it, or snap it to an edge and save the position. A click
 * spins the icon, hides it and opens the menu, which can host a web browser sized around the menu.
 * closeAllView removes every window and clears the instance, so the next getInstance starts from
 * fresh views and parameters.
 */
package com.tencent.ysdk.shell.module.icon.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.thread.YSDKThreadManager;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuBG;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.HideIconViewAnimatorImpl;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IHideIconViewAnimator;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewConstants;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewInterface;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategy.IconEdge;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewTouchStrategyFactory;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.ShowHideIconBubbleAnimatorImpl;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Every window add, update and remove here goes through the WindowManager cached by
 * getWindowManager, and each view is attached at most once because attachment is checked through
 * getParent before adding.
 */
public class IconManager {

    private static final String TAG = "YSDK MyWindowManager";

    /**
     * Query keys that loadUrlInH5 merges into the menu page URL; each key gets a value read at
     * call time, except the report key, which always gets the fixed constant below.
     */
    private static final String URL_PARA_ICON_VERSION = "version";
    private static final String URL_PARA_PKG_NAME = "pkgname";
    private static final String URL_PARA_GAME_SCREEN_DIR = "gameScreenDir";
    private static final String URL_PARA_MYAPP_REPORT_ID = "scene";
    private static final String URL_PARA_MYAPP_REPORT_ID_VALUE = "20180701";
    private static final String URL_PARA_YSDK_VERSION = "YSDKVersion";

    /**
     * 单例对象
     */
    private static volatile IconManager instance;
    /**
     * Static, so it outlives closeAllView's reset of the instance; initIconView copies it into
     * each new touch strategy.
     */
    private static boolean sIsSupportNotch = false;
    /**
     * Guards initIconView so the icon view and strategy are built once; closeAllView clears it
     * when it drops the icon view.
     */
    private boolean mIsIconViewInit = false;

    /**
     * H5载体
     */
    private YSDKWebBrowser mH5Browser;
    /**
     * 浮窗菜单对象
     */
    private FloatMenuView mFloatMenuView;
    /**
     * Full-screen drop zone added while the icon is dragged; releasing over its range hides the
     * icon instead of snapping it.
     */
    private FloatMenuBG mBackGround;
    /**
     * Null until initIconView runs and again after closeAllView; holds either a plain IconView or
     * a bubble wrapper around one, chosen by config.
     */
    private IconViewInterface mIconView;

    /**
     * Default vertical position in dp, used only when the stored y is zero or negative.
     */
    private static final int DEFAULT_FLOATING_BALL_LOCATION_Y = 92;

    /**
     * Menu open time in milliseconds; -1 means no open menu is being timed, so the duration is
     * reported at most once per showFloatWindow.
     */
    private static long mFloatShowTime = -1;


    /**
     * Built once by getIconViewLayoutParams and then mutated in place by every move, resize and
     * reset, so its x, y, width and height carry across hides and shows.
     */
    private WindowManager.LayoutParams mIconWindowParams;

    private WindowManager mWindowManager;
    private YSDKThreadManager mThreadManager;

    /**
     * Transparent full-screen view placed behind the menu; created on the first showFloatWindow
     * and also attached during drags by updateFloatMenuBg once it exists.
     */
    private View mEmptyCloseButton;

    private IconViewTouchStrategy mIconViewTouchStrategy;
    private IHideIconViewAnimator hideIconViewAnimator;
    private IconCloseView mIconCloseView;

    /**
     * Icon window position captured when a drag starts (or when a bubble is shown); it restores
     * the icon after "don't close", feeds the move report and positions resetAndShowIconWindow.
     */
    private Point mDownLocation = new Point();

    /**
     * Pixel size resolved at construction; resetAndShowIconWindow shrinks the icon window back to
     * this square size.
     */
    private int mBubbleSourceSize =
            ViewUtils.dip2px(YSDKSystem.getInstance().getPluginContext(), IconViewConstants.BUBBLE_SOURCE_SIZE_DP);

    /**
     * Receives the touch strategy's gesture events for the icon view; the strategy is handed this
     * callback in initIconView.
     */
    private IconViewTouchStrategy.IconViewTouchCallback mIconViewTouchCallback =
            new IconViewTouchStrategy.IconViewTouchCallback() {
                @Override
                public void onTouchDown() {
                    // Records the start from the window params rather than the view, because the
                    // window position is what updateIconViewLocation changes.
                    if (mIconView != null) {
                        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
                        mDownLocation.x = layoutParams.x;
                        mDownLocation.y = layoutParams.y;
                    }
                }

                @Override
                public void onTouchMove(int x, int y) {
                    // Drag moves are neither persisted nor allowed past screen limits; each move
                    // also refreshes the drop-zone highlight.
                    updateIconViewLocation(x, y);
                    updateFloatMenuBg(x, y);
                }

                @Override
                public void onTouchUp(int x, int y, int edge) {
                    if (mIconView == null) {
                        return;
                    }
                    mIconView.clearViewAnimation();
                    // Release inside the drop zone hides the icon (GONE but still attached) and
                    // opens the close prompt; anywhere else snaps to the given edge. The
                    // background is removed in both cases.
                    if (mBackGround.isInRange(x, y)) {
                        hideIconWindow();
                        mIconCloseView.showNoMoreTipsWindow();
                    } else {
                        moveToEdge(edge);
                    }
                    // Reported after moveToEdge, so the "after" position in the map is the snapped
                    // position, not the raw release point.
                    reportIconMoveEvent();

                    changeVisibility(mBackGround, false);
                }

                @Override
                public void onCancel() {
                    // A cancelled gesture does not snap or save; it only stops the animation and
                    // drops the background.
                    mIconView.clearViewAnimation();
                    changeVisibility(mBackGround, false);
                }

                @Override
                public void onClick(View view) {
                    Logger.d(TAG, "onClick");
                    // Taps during a running animation, such as the 300 ms spin started below, are
                    // ignored so the menu is not opened twice.
                    if (view.getAnimation() != null && view.getAnimation().hasStarted()
                            && !view.getAnimation().hasEnded()) {
                        return;
                    }
                    // Stops any pending hide animation so the icon is shown fully before it spins.
                    hideIconViewAnimator.clearAnimator(mIconView.getIconView());

                    //由于移动可能在边缘上，所以在出现前也需要进行检查
                    handleIconViewSizeByMode();

                    // Clears the icon-new flag that moveToEdge, showIconWindow and
                    // updateIconViewRedPoint pass into updateViewContent.
                    FloatMenu.getMenuInstance().setIconIsNew(false);
                    //相当于android:fillAfter="true"，如果不设置此项，可能会看到一次图标的回弹
                    RotateAnimation rotateAnimation = new RotateAnimation(359, 0,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    // One 359-to-0 degree turn about the view's centre lasting 300 ms; fillAfter
                    // keeps the final frame.
                    rotateAnimation.setRepeatCount(0);
                    rotateAnimation.setDuration(300);
                    rotateAnimation.setFillAfter(true);
                    rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Goes through getInstance(), so if closeAllView ran during the spin
                            // these calls reach a newly created manager.
                            IconManager.getInstance().hideIconWindow();
                            IconManager.getInstance().showFloatWindow();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    view.setAnimation(rotateAnimation);
                    view.startAnimation(rotateAnimation);
                    // The click is reported right away, before the spin ends and the menu opens.
                    if (null != mIconView) {
                        IconModuleStat.reportIconEvent("YSDK_Icon_CLICK_ICON", 0
                                , "onClick", null, StatConstants.EventType.Click,
                                "icon");
                    }
                }
            };

    /**
     * Handles the prompt shown after the icon is dropped on the close zone.
     */
    private IconCloseView.OnIconCloseTipClickCallback mIconCloseTipClickCallback =
            new IconCloseView.OnIconCloseTipClickCallback() {
                @Override
                public void onNoCloseClick() {
                    // Cancels any leftover animations, shows the icon again and returns it to
                    // where the drag began, clamped by the strategy and saved to storage
                    // (needWrite true).
                    mIconView.clearIconLayoutAnimation();
                    mIconView.clearViewAnimation();
                    mIconView.getIconView().setVisibility(View.VISIBLE);
                    mIconViewTouchStrategy.correctLocation(mIconView.getIconView(), mDownLocation);
                    updateIconViewLocation(mDownLocation.x, mDownLocation.y, true, false);
                }

                @Override
                public void onCloseClick() {
                    // Closing leaves the icon GONE; it stays attached, so a later showIconWindow
                    // updates it in place.
                    hideIconWindow();
                }
            };

    /**
     * 构造函数
     */
    private IconManager() {
        // The menu view and background exist from construction on; the icon view is deferred to
        // initIconView.
        mThreadManager = YSDKThreadManager.getInstance();
        mFloatMenuView = new FloatMenuView(YSDKSystem.getInstance().getPluginContext());
        mBackGround = new FloatMenuBG(YSDKSystem.getInstance().getPluginContext());
    }

    /**
     * 创建或获取单例模式实例
     */
    public static IconManager getInstance() {
        // Double-checked locking on the volatile field, so concurrent first calls create only one
        // manager.
        if (null == instance) {
            synchronized (IconManager.class) {
                if (null == instance) {
                    instance = new IconManager();
                }
            }
        }
        return instance;
    }

    private void initIconView() {
        // Returns early once built; closeAllView is the only place that clears the flag.
        if (mIsIconViewInit) {
            return;
        }
        mIconViewTouchStrategy = IconViewTouchStrategyFactory
                .getCommonTouchStrategy(YSDKSystem.getInstance(), mIconViewTouchCallback);
        mIconViewTouchStrategy.setAppNotchSupport(sIsSupportNotch);
        mIconCloseView = new IconCloseView(
                YSDKSystem.getInstance().getPluginContext(),
                mIconCloseTipClickCallback
        );
        // Only the exact string "true" picks the bubble wrapper; the default "false" or any other
        // value gives a plain IconView.
        String iconBubble = Config.readConfig("YSDK_ICON_BUBBLE", "false");
        if (iconBubble.equals("true")) {
            mIconView = new IconViewBubbleWrapper(
                    YSDKSystem.getInstance().getPluginContext(),
                    new IconView(YSDKSystem.getInstance().getPluginContext(),
                            mIconViewTouchStrategy)
            );
        } else {
            mIconView = new IconView(
                    YSDKSystem.getInstance().getPluginContext(),
                    mIconViewTouchStrategy
            );
        }

        // Only the wrapper gets a bubble animator; both animators receive the shared icon window
        // params.
        if (mIconView instanceof IconViewBubbleWrapper) {
            ShowHideIconBubbleAnimatorImpl showBubbleAnimator =
                    new ShowHideIconBubbleAnimatorImpl(getIconViewLayoutParams());
            ((IconViewBubbleWrapper) mIconView).setShowIconBubbleAnimator(showBubbleAnimator);
        }

        // getIconViewLayoutParams reads mIconView's size, so mIconView must be assigned before
        // this line; the first call creates the shared params here. A bubble wrapper therefore
        // always has non-null params.
        hideIconViewAnimator = new HideIconViewAnimatorImpl(getIconViewLayoutParams());
        mIconView.setHideIconViewAnimator(hideIconViewAnimator);
        mIsIconViewInit = true;
    }

    /**
     * Called on every drag move; changeVisibility skips views that are already attached, and skips
     * a null close view before the first menu open.
     */
    private void updateFloatMenuBg(int locationX, int locationY) {
        if (mBackGround == null) {
            return;
        }

        changeVisibility(mBackGround, true);

        mBackGround.changeFocus(mBackGround.isInRange(locationX, locationY));

        changeVisibility(mEmptyCloseButton, true);
    }

    /**
     * Positions are written as "{x,y}"; a drag from (0,300) snapped to (960,300) yields
     * iconPrePosition "{0,300}" and iconAftPosition "{960,300}".
     */
    private Map<String, String> getMoveEventMap() {
        Map<String, String> map = new HashMap<>();
        map.put("iconPrePosition", "{" + mDownLocation.x + "," + mDownLocation.y + "}");
        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
        map.put("iconAftPosition", "{" + layoutParams.x + "," + layoutParams.y + "}");
        return map;
    }

    private void reportIconMoveEvent() {
        StatHelper.reportApiEventWithDeviceInfo("YSDK_Icon_Move_Icon", 0,
                "icon move", getMoveEventMap(), System.currentTimeMillis(), true);
    }

    // edge: 0 左, 1 右, 2 上, 3 下
    private void moveToEdge(int edge) {
        // Chooses the snap target for the given edge, clamps it, saves it, and decides whether the
        // next hide animation is forced.
        Logger.d(TAG, "edge " + edge);
        if (null == mIconView) {
            return;
        }
        mIconView.getIconView().setAlpha(1f);
        int realWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int navigationHeight =
                ViewUtils.getNavigationBarHeight(YSDKSystem.getInstance().getActivity());
        // Left, right and up set this only when the icon started more than 90 px away from that
        // edge: left with x=200 gives true, x=50 gives false. The down case leaves it true.
        boolean moveToEdge = true;
        int x = mIconWindowParams.x;
        int y = mIconWindowParams.y;
        switch (edge) {
            // Listed first, but it still catches only values matching no case below, which covers
            // the left edge.
            default:
                moveToEdge = x > 90;
                x = 0;
                break;
            case IconEdge.ICON_EDGE_RIGHT:
                moveToEdge = x < realWidth - 90;
                // Right edge leaves room for the navigation bar: width 1080, icon 120, bar 0 gives
                // x=960.
                x = realWidth - mIconView.getIconView().getWidth() - navigationHeight;
                break;
            case IconEdge.ICON_EDGE_UP:
                moveToEdge = y > 90;
                y = 0;
                break;
            case IconEdge.ICON_EDGE_DOWN:
                // Down snaps sideways by which half holds the icon's centre and keeps y: x=700
                // with icon width 120 gives 640 > 540, so right.
                if (x - mIconView.getIconView().getWidth() / 2 > realWidth / 2) {
                    x = realWidth - mIconView.getIconView().getWidth() - navigationHeight;
                } else {
                    x = 0;
                }
                break;
        }

        Point p = new Point(x, y);
        // The strategy adjusts the chosen point in place before it is applied.
        mIconViewTouchStrategy.correctLocation(mIconView.getIconView(), p);
        x = p.x;
        y = p.y;

        // updateIconViewLocation ignores icons that are not visible, so the icon has to be shown
        // first for the snap to take effect.
        if (mIconView.getIconView().getVisibility() != View.VISIBLE) {
            mIconView.getIconView().setVisibility(View.VISIBLE);
        }

        // Snaps are saved and may extend past screen limits (fromAnimation true).
        updateIconViewLocation(x, y, true, true);

        boolean isNew = FloatMenu.getMenuInstance().getIconIsNew();
        mIconView.updateViewContent(isNew);

        /**
         * 监测是否使用triable样式，如果使用triable样式，触发初始化
         */
        boolean force = handleIconViewSizeByMode() || moveToEdge;

        // Hiding is forced when the size was changed for a non-normal mode or the icon travelled
        // more than 90 px to its edge.
        mIconView.startHideIcon(force, mIconView);
    }

    /**
     * In any mode but NORMAL_MODE, copies the view's layout size into both the window params and
     * the view's own params and pushes them; returns true only when it resized.
     */
    private boolean handleIconViewSizeByMode() {
        boolean isChangeSize = false;
        if (mIconView.getCurrentIconViewMode() != IconViewInterface.IconViewMode.NORMAL_MODE) {
            WindowManager.LayoutParams params = getIconViewLayoutParams();
            params.width = mIconView.getLayoutViewWidth();
            params.height = mIconView.getLayoutViewHeight();

            ViewGroup.LayoutParams viewParams = mIconView.getIconView().getLayoutParams();
            viewParams.width = mIconView.getLayoutViewWidth();
            viewParams.height = mIconView.getLayoutViewHeight();
            mIconView.getIconView().setLayoutParams(viewParams);

            WindowManager windowManager = getWindowManager();
            // updateViewLayout needs the icon view to be attached to this WindowManager already.
            windowManager.updateViewLayout(mIconView.getIconView(), params);
            isChangeSize = true;
        }
        return isChangeSize;
    }

    /**
     * Drag path: no storage write and no LAYOUT_NO_LIMITS.
     */
    private void updateIconViewLocation(int x, int y) {
        updateIconViewLocation(x, y, false, false);
    }

    private void updateIconViewLocation(int x, int y, boolean needWrite, boolean fromAnimation) {
        // Missing or hidden icons are left alone, which is why the snap and restore paths make the
        // icon visible first.
        if (mIconView == null || mIconView.getIconView().getVisibility() != View.VISIBLE) {
            return;
        }

        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();

        layoutParams.x = x;
        layoutParams.y = y;

        // Snap and restore moves may place the window partly off screen; drag moves keep the
        // default limits.
        if (fromAnimation) {
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        } else {
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        // The edge comes from the new position and is applied to the view after the window has
        // moved.
        int edge = getIconViewEdgeByLocation(layoutParams.x, layoutParams.y);

        WindowManager windowManager = getWindowManager();
        windowManager.updateViewLayout(mIconView.getIconView(), layoutParams);

        mIconView.setEdge(edge);

        // The saved position is keyed by the current login open_id, the same key
        // getIconViewLayoutParams reads back.
        if (needWrite) {
            IconViewStorageHelper.updateIconViewLocation(
                    UserApi.getInstance().getLoginRecord().open_id, layoutParams.x, layoutParams.y);
        }
    }

    public void resetAndShowIconWindow() {
        // Reuses the shared params: width and height become the bubble source size, and the
        // position becomes the one showIconBubble recorded in mDownLocation.
        mIconWindowParams.height = mIconWindowParams.width = mBubbleSourceSize;
        mIconWindowParams.x = mDownLocation.x;
        mIconWindowParams.y = mDownLocation.y;
        showIconWindow(null);
    }

    /**
     * 显示悬浮图标
     *
     * @param iconURL 动态图标的图标地址
     */
    public synchronized void showIconWindow(String iconURL) {
        Logger.d(TAG, "showIconWindow");
        // Must run before getIconViewLayoutParams below, which reads the icon view's size on first
        // use.
        initIconView();
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by config ");
            return;
        }
        //检测是否能显示icon
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "icon can't be showed by sandbox config ");
            return;
        }
        // The background only gets full-screen params and a flag here; it is attached later,
        // during drags.
        WindowManager.LayoutParams wmParams = getBasicWindowManagerLayoutParams();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mBackGround.setLayoutParams(wmParams);
        mBackGround.isAdded = true;

        WindowManager.LayoutParams layoutParams = getIconViewLayoutParams();
        Point point = new Point(layoutParams.x, layoutParams.y);
        // Keeps a stored position on the current screen, for example after a rotation: x=2000 on a
        // 1080-wide screen with a 120-wide view becomes 960.
        iconViewLocationInitCorrect(point);
        layoutParams.x = point.x;
        layoutParams.y = point.y;
        mIconView.getIconView().setLayoutParams(layoutParams);

        int edge = getIconViewEdgeByLocation(layoutParams.x, layoutParams.y);
        // Updates the view if it is already attached, otherwise adds it, so repeated shows never
        // add it twice.
        if (null != mIconView.getIconView().getParent()) {
            getWindowManager().updateViewLayout(mIconView.getIconView(), layoutParams);
        } else {
            getWindowManager().addView(mIconView.getIconView(), layoutParams);
        }

        mIconView.setEdge(edge);

        // A null or empty URL only logs, so showIconWindow(null) keeps the current image.
        updateIconImage(iconURL);

        boolean isNew = FloatMenu.getMenuInstance().getIconIsNew();
        mIconView.updateViewContent(isNew);

        mIconView.getIconView().setVisibility(View.VISIBLE);

        // Each show restarts the shadow effect and a forced hide animation.
        mIconView.startShadowIcon();
        mIconView.startHideIcon(true, mIconView);
        IconModuleStat.reportIconEvent(
                "YSDK_Icon_SHOW_ICON",
                0, "showIconWindow", null,
                StatConstants.EventType.Show, "icon"
        );
    }

    /**
     * Lazily built once; every caller, including the animators, shares this object until the
     * manager is discarded.
     */
    private WindowManager.LayoutParams getIconViewLayoutParams() {
        /**
         * 如果已经被初始化
         */
        if (null != mIconWindowParams) {
            return mIconWindowParams;
        }
        mIconWindowParams = getBasicWindowManagerLayoutParams();
        /**
         *  设置图标显示区域动作
         */
        mIconWindowParams.width = mIconView.getLayoutViewWidth();
        // Width and height start as the icon view's layout size and change later through mode
        // resizing or resetAndShowIconWindow.
        mIconWindowParams.height = mIconView.getLayoutViewHeight();

        /**
         *  获取图标在屏幕中的坐标,通过缓存的方式去获取,纵坐标无效时使用默认值
         */
        int x = IconViewStorageHelper.getLocationXFromStorage(
                UserApi.getInstance().getLoginRecord().open_id);
        int y = IconViewStorageHelper.getLocationYFromStorage(
                UserApi.getInstance().getLoginRecord().open_id);

        // A stored y of zero or less counts as unset and is replaced by the default. Stored x is
        // used as is and clamped later by showIconWindow.
        if (y <= 0) {
            y = ViewUtils.dip2px(
                    YSDKSystem.getInstance().getPluginContext(), DEFAULT_FLOATING_BALL_LOCATION_Y);
        }
        Point point = new Point(x, y);
        mIconWindowParams.x = point.x;
        mIconWindowParams.y = point.y;
        Logger.d(TAG, "init x : " + point.x + " , y : " + point.y + " , locationXFromStorage : "
                + x + " , locationYFromStorage : " + y);
        /**
         * 修改浮窗可触摸，并一直接收后续事件
         */
        mIconWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Drag moves later reassign these same two flags; snap moves add LAYOUT_NO_LIMITS.
        return mIconWindowParams;
    }

    /**
     * Clamps in place to [0, screen - view size] on each axis: on a 1080-wide screen with a
     * 150-wide view, x=1000 becomes 930 and x=-20 becomes 0.
     */
    private void iconViewLocationInitCorrect(Point point) {
        int realWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int realHeight = ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());

        if (point.x < 0) {
            point.x = 0;
        }

        if (point.y < 0) {
            point.y = 0;
        }

        if (point.x > realWidth - mIconView.getLayoutViewWidth()) {
            point.x = realWidth - mIconView.getLayoutViewWidth();
        }

        if (point.y > realHeight - mIconView.getLayoutViewHeight()) {
            point.y = realHeight - mIconView.getLayoutViewHeight();
        }
    }

    private void updateIconImage(final String iconURL) {
        if (TextUtils.isEmpty(iconURL)) {
            Logger.e(TAG, "Icon URL is Empty can`t update");
            return;
        }
        initIconView();
        if (!TextUtils.isEmpty(iconURL)) {
            // Downloads and decodes on a thread from the thread manager; a stream that does not
            // decode to a bitmap is ignored, exceptions are logged, and the stream is closed in
            // finally.
            mThreadManager.start(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    try {
                        in = new URL(iconURL).openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // mIconView is read when the download finishes, so an icon dropped by
                        // closeAllView in the meantime is not updated.
                        if (bitmap != null && null != mIconView) {
                            mIconView.updateIconImage(bitmap);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    } finally {
                        Closer.closeStream(in);
                    }
                }
            });
        }
    }

    public void updateIconViewRedPoint() {
        // Builds the icon view if needed so the marker can be set even before the icon has been
        // added to a window.
        initIconView();
        if (null != mIconView) {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange updateViewRed point");
            boolean isNew = FloatMenu.getMenuInstance().getIconIsNew();
            mIconView.updateViewContent(isNew);
        } else {
            Log.d(IconRedPointManager.TAG, "Icon notifyStateChange has no Icon to be show");
        }
    }

    public void hideIconWindow() {
        Logger.d(TAG, "hideIconWindow");
        // Only sets GONE; the view stays attached so a later show can update it in place.
        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
        }
    }

    /**
     * 显示浮窗菜单。
     */
    public void showFloatWindow() {
        Logger.d(TAG, "showFloatWindow");
        // Same two gates as showIconWindow, but they are checked before initIconView.
        if (!FloatMenu.getMenuInstance().isIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by config ");
            return;
        }
        //检测是否能显示icon
        if (!FloatMenu.getMenuInstance().isSandboxIconCanBeShowed()) {
            Logger.d(TAG, "float menu can't be showed by sandbox config ");
            return;
        }

        initIconView();
        mFloatMenuView.updateViewContent();
        // 初始化浮窗的显示区域
        WindowManager.LayoutParams layoutParams = getBasicWindowManagerLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        Point p = new Point(0, 0);
        // The strategy adjusts the origin point for the menu view, and that point and the params
        // then go to the menu's cutout adjustment.
        mIconViewTouchStrategy.forceCorrectLocation(mFloatMenuView, p);
        Logger.d(TAG, p.toString());
        mFloatMenuView.adjustNotchIfExist(layoutParams, p);
        layoutParams.gravity = Gravity.START | Gravity.CENTER;

        mFloatMenuView.setLayoutParams(layoutParams);
        mFloatMenuView.showView(true);
        // Starts the timer that the close view's click turns into a showDuration report.
        mFloatShowTime = System.currentTimeMillis();
        // full-screen empty view behind the float menu, a click on it closes the menu
        if (null == mEmptyCloseButton) {
            // Created once and reused on later opens; its listener reads the fields at click time.
            mEmptyCloseButton = new View(YSDKSystem.getInstance().getPluginContext());
            mEmptyCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "empty close button click");
                    // With a browser open, a tap outside closes it and reports the time since the
                    // menu was shown: opened at 1000 ms and tapped at 4500 ms gives "3500". The
                    // timer is then reset so the duration is reported only once. With no browser,
                    // the tap closes the menu and brings the icon back.
                    if (null != mH5Browser) {
                        mH5Browser.closeFromOuter();
                        mFloatMenuView.onFloatMenuClose();
                        Map<String, String> durationParams = new HashMap<>();
                        if (mFloatShowTime > 0) {
                            durationParams.put("showDuration",
                                    String.valueOf(System.currentTimeMillis() - mFloatShowTime));
                            mFloatShowTime = -1;
                        }
                        IconModuleStat.reportIconEvent(
                                "YSDK_Icon_FLOAT_WINDOW_DURATION", 0,
                                "floatWindowDuration", durationParams,
                                StatConstants.EventType.Click,
                                "floatWindow"
                        );
                    } else {
                        hideFloatWindow();
                        showIconWindow(null);
                    }
                }
            });
        }
        // The close view is added before the menu, so the menu window sits above it and receives
        // its own taps.
        mEmptyCloseButton.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams wmParams = getBasicWindowManagerLayoutParams();
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mEmptyCloseButton.setLayoutParams(wmParams);
        mFloatMenuView.hasBeenAdded = true;
        changeVisibility(mEmptyCloseButton, true);
        changeVisibility(mFloatMenuView, true);
        // New page-view id per menu open, the random UUID with its dashes removed.
        String uuid = UUID.randomUUID().toString().replace("-", "");
        IconModuleStat.IconEventParams iconEventParams = new IconModuleStat.IconEventParams();
        iconEventParams.setEventName("YSDK_Icon_FLOAT_SHOW");
        iconEventParams.setFlag(0);
        iconEventParams.setRetDetail("showFloatWindow");
        iconEventParams.setPageType(StatConstants.PageType.FloatWindow);
        iconEventParams.setPageId("1");
        iconEventParams.setPvId(uuid);
        iconEventParams.setEventType(StatConstants.EventType.Show);
        iconEventParams.setEventTarget("floatWindow");
        IconModuleStat.reportIconPageEvent(iconEventParams);

    }

    /**
     * 将浮窗消除。
     */
    public void hideFloatWindow() {
        // Removes both windows but keeps the views, so showFloatWindow can reattach them.
        Logger.d(TAG, "hideFloatWindow");
        if (mFloatMenuView != null) {
            changeVisibility(mFloatMenuView, false);
        }
        if (mEmptyCloseButton != null) {
            mEmptyCloseButton.setVisibility(View.GONE);
            changeVisibility(mEmptyCloseButton, false);
        }
    }

    /**
     * Adds or removes a view using its own layout params, so callers must set those first; the
     * getParent checks make repeated calls no-ops, and failures are logged rather than thrown.
     */
    public void changeVisibility(View view, boolean isAdd) {
        if (view == null) {
            return;
        }
        try {
            if (isAdd) {
                if (view.getParent() == null) {
                    getWindowManager().addView(view, view.getLayoutParams());
                }
            } else {
                if (view.getParent() != null) {
                    getWindowManager().removeView(view);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 加载跳转页,并显示载体.
     */
    public YSDKWebBrowser loadUrlInH5(String jumpUrl) {
        // An empty URL returns null without building a browser.
        Logger.d(TAG, "loadUrlInH5Async");
        if (YSDKTextUtils.ckIsEmpty(jumpUrl)) {
            Logger.e(TAG, "jumpUrl is null");
            return null;
        }
        // Builds a new browser for each load, replacing any earlier one in mH5Browser.
        initH5Para();
        // Appends version, package name, screen direction, the fixed report value and SDK version
        // as one query string.
        String filledUrl = YSDKURLUtils.merge(jumpUrl,
                URL_PARA_ICON_VERSION + "=" +
                        IconApiImpl.getInstance().getIconVersion()
                        + "&" + URL_PARA_PKG_NAME + "="
                        + YSDKSystem.getInstance().getPluginContext().getPackageName() + "&"
                        + URL_PARA_GAME_SCREEN_DIR + "="
                        + YSDKSystem.getInstance().getGameScreenDir().val() + "&"
                        + URL_PARA_MYAPP_REPORT_ID + "=" + URL_PARA_MYAPP_REPORT_ID_VALUE + "&"
                        + URL_PARA_YSDK_VERSION + "=" + YSDKSystem.getInstance().getVersion());
        mH5Browser.loadURL(filledUrl);
        mH5Browser.setVisibility(View.VISIBLE);
        return mH5Browser;
    }

    /**
     * 显示错误页时的处理.
     */
    public void showErrorPage(boolean isError) {
        // Uses the same sizing and listener setup as loadUrlInH5 before showing the error state.
        initH5Para();
        mH5Browser.showErrorPage(isError);
        mH5Browser.setVisibility(View.VISIBLE);
    }

    private void initH5Para() {
        initIconView();
        float width;
        float height;
        float top;
        initIconView();
        // menuWidth is read from the menu view, which is 0 until the menu has been laid out.
        int menuWidth = mFloatMenuView.getWidth();
        // In portrait the browser starts below the point the strategy gives for the icon view; in
        // landscape it starts at the top.
        int orientation = DeviceUtils
                .getOrientation(YSDKSystem.getInstance().getActivity());
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            Point p = new Point(0, 0);
            mIconViewTouchStrategy.forceCorrectLocation(mIconView.getIconView(), p);
            top = p.y;
        } else {
            top = 0;
        }
        int screenWidth = ViewUtils.getScreenWindowWidth(YSDKSystem.getInstance().getActivity());
        int screenHeight = ViewUtils.getScreenWindowHeight(YSDKSystem.getInstance().getActivity());
        // Sizes are percentages of the screen: menu 180 px on a 1080 px screen leaves 100 -
        // 360*100/1080 ≈ 66.7 wide; top 90 on a 1920 px screen leaves ≈ 95.3 high.
        width = 100.0f - menuWidth * 2 * 100.0f / screenWidth;
        height = 100.0f - top * 100.0f / screenHeight;
        mH5Browser = YSDKWebBrowserManager
                .getInstance(1, YSDKSystem.getInstance().getActivity(), width, height);
        mH5Browser.setScene(YSDKWebBrowser.BrowserScene.FLOAT_MENU);
        mH5Browser.regOnBrowserStateChangeListener(
                new YSDKWebBrowser.OnBrowserStateChangeListener() {
                    @Override
                    public void onPageStart() {
                    }

                    @Override
                    public void onPageFinish() {
                    }

                    // When the browser closes, the reference is dropped, the menu is removed and
                    // the icon comes back.
                    @Override
                    public void onClose() {
                        removeH5();
                        hideFloatWindow();
                        showIconWindow(null);
                    }
                });
    }

    /**
     * 销毁H5对象.
     */
    public void removeH5() {
        Logger.d(TAG, "removeH5Async");
        // Unregisters the listener before dropping the reference so the old browser no longer
        // calls back into this manager.
        if (mH5Browser != null) {
            mH5Browser.regOnBrowserStateChangeListener(null);
            mH5Browser = null;
        }
    }

    /**
     * Taken from the activity current at the first call and reused afterwards.
     */
    public WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager =
                    (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(
                            Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * Lifecycle hooks only log.
     */
    public void onResume() {
        Logger.d(TAG, "onResume");
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
    }

    /**
     * Tears everything down; each removeView is wrapped because a view may never have been
     * attached, as the background is only added during drags.
     */
    public void closeAllView() {
        Logger.d(TAG, "closeAllView");
        if (mH5Browser != null) {
            removeH5();
            mH5Browser = null;
        }
        if (mIconView != null) {
            mIconView.getIconView().setVisibility(View.GONE);
            mIconView.clearViewAnimation();
            try {
                getWindowManager().removeView(mIconView.getIconView());
            } catch (Exception e) {
            }
            mIconView = null;
            // Clearing the flag lets initIconView rebuild the icon view if this manager is still
            // used.
            mIsIconViewInit = false;
        }
        if (mFloatMenuView != null) {
            mFloatMenuView.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mFloatMenuView);
            } catch (Exception e) {
            }
            mFloatMenuView = null;
        }
        if (mBackGround != null) {
            mBackGround.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mBackGround);
            } catch (Exception e) {
            }
            mBackGround = null;
        }

        if (mEmptyCloseButton != null) {
            mEmptyCloseButton.setVisibility(View.GONE);
            try {
                getWindowManager().removeView(mEmptyCloseButton);
            } catch (Exception e) {
            }
            mEmptyCloseButton = null;
        }

        // Clearing the instance makes the next getInstance build a fresh manager with new views
        // and params; sIsSupportNotch is static and survives.
        instance = null;
    }


    // 构造窗口对象基本信息
    public WindowManager.LayoutParams getBasicWindowManagerLayoutParams() {
        // Base for every window here: a panel-type window with translucent pixels and top-left
        // gravity, so x and y are offsets from the top-left corner.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        // Above Android P, windows may extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            wmParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // 设置PixelFormat
        wmParams.format = PixelFormat.TRANSLUCENT;
        // 设置重力
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        return wmParams;
    }

    // 返回值: 0 左, 1 右, 2 上, 3 下
    private int getIconViewEdgeByLocation(int x, int y) {
        // Edge checks use exact equality for right and bottom, so only snapped positions match
        // them; anything else falls through to the orientation rule.
        int realWidth = ViewUtils.getScreenWidth(YSDKSystem.getInstance().getActivity());
        int realHeight = ViewUtils.getScreenHeight(YSDKSystem.getInstance().getActivity());
        Rect screenRect = mIconViewTouchStrategy.getScreenRect();
        int orientation = DeviceUtils.getOrientation(YSDKSystem.getInstance().getActivity());
        int edge = IconEdge.ICON_EDGE_DOWN;
        // With no strategy rectangle the full screen is used: x=0 is left, x = width - icon width
        // is right, y<=0 is up.
        if (screenRect == null || screenRect.isEmpty()) {
            Logger.d(TAG, "screenRect is empty");
            if (x == 0) {
                edge = IconEdge.ICON_EDGE_LEFT;
            } else if (x == realWidth - mIconView.getIconView().getWidth()) {
                edge = IconEdge.ICON_EDGE_RIGHT;
            } else if (y <= 0) {
                edge = IconEdge.ICON_EDGE_UP;
            } else if (y == realHeight - mIconView.getIconView().getHeight()) {
                edge = IconEdge.ICON_EDGE_DOWN;
            } else {
                edge = getEdgeByOrientation(orientation, x, y, realWidth, realHeight);
            }
        } else {
            // Within the rectangle, left counts anything within one icon width of its left side:
            // rect left 0 and icon 120 makes x=100 left.
            if (x <= screenRect.left + mIconView.getIconView().getWidth()) {
                edge = IconEdge.ICON_EDGE_LEFT;
            } else if (x == screenRect.right - mIconView.getIconView().getWidth()) {
                edge = IconEdge.ICON_EDGE_RIGHT;
            } else if (y <= screenRect.top) {
                edge = IconEdge.ICON_EDGE_UP;
            } else if (y == screenRect.bottom - mIconView.getIconView().getHeight()) {
                edge = IconEdge.ICON_EDGE_DOWN;
            } else {
                edge = getEdgeByOrientation(orientation, x, y, realWidth, realHeight);
            }
        }
        return edge;
    }

    /**
     * Falls back on screen position; the initial LEFT is also returned for orientations that are
     * neither portrait nor landscape.
     */
    private int getEdgeByOrientation(int orientation, int x, int y, int realWidth, int realHeight) {
        int result = IconEdge.ICON_EDGE_LEFT;
        // Portrait 1080x1920: y<540 is up, y>1380 is down, otherwise x>540 is right and the rest
        // is left.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (y < realWidth / 2) {
                result = IconEdge.ICON_EDGE_UP;
            } else if (y > realHeight - realWidth / 2) {
                result = IconEdge.ICON_EDGE_DOWN;
            } else if (x > realWidth / 2){
                result = IconEdge.ICON_EDGE_RIGHT;
            }
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape 1920x1080: x<540 is left, x>1380 is right, otherwise y<540 is up and the
            // rest is down.
            if (x < realHeight / 2) {
                result = IconEdge.ICON_EDGE_LEFT;
            } else if (x > realWidth - realHeight / 2) {
                result = IconEdge.ICON_EDGE_RIGHT;
            } else if(y < realHeight / 2) {
                result = IconEdge.ICON_EDGE_UP;
            } else {
                result = IconEdge.ICON_EDGE_DOWN;
            }
        }
        return result;
    }

    public void setNotchSupport(boolean isSupportNotch) {
        // Stored statically for strategies built later in initIconView and forwarded to the
        // current strategy if one exists.
        IconManager.sIsSupportNotch = isSupportNotch;
        if (mIconViewTouchStrategy != null) {
            mIconViewTouchStrategy.setAppNotchSupport(isSupportNotch);
        }
    }

    public void showIconBubble(MsgItem msgItem) {
        // Only the bubble wrapper can show bubbles; it exists only after initIconView, which has
        // already created mIconWindowParams.
        if (mIconView instanceof IconViewBubbleWrapper) {
            // Records the current position so resetAndShowIconWindow can put the icon back here
            // after the bubble.
            mDownLocation.x = mIconWindowParams.x;
            mDownLocation.y = mIconWindowParams.y;
            ((IconViewBubbleWrapper) mIconView).showBubble(msgItem);
        }
    }
}
