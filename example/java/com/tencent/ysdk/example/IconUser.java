/*
 * Plays a player's hand on the SDK's floating icon, finding its windows by class name in
 * Robolectric's window manager. Touches are built with raw screen positions so the icon's drag
 * code sees real moves; after each lifted finger 1.5 s of looper time lets snapping and menu
 * animations finish. play() drags the icon to the right edge, restarts it, taps it twice to open
 * its menu and closes it by tapping the plain outside View, then drops it on the close target and
 * answers the question.
 */
package com.tencent.ysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.IconApiImpl;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The player's hand on the floating icon, once logged in: drag, tap, tap outside, drag onto the close target. */
class IconUser {

    static void play(Activity game) {
        // Null when the icon window is not attached, as happens when the SDK did not show it.
        View icon = find(game, "IconView");
        if (icon == null) {
            System.out.println("== floating icon: not shown");
            return;
        }
        System.out.println("== floating icon shown at " + place(icon) + ", icon version " + IconApiImpl.getInstance().getIconVersion());
        int width = ViewUtils.getScreenWindowWidth(game);
        int height = ViewUtils.getScreenWindowHeight(game);
        // Drops the icon 30 px from the right edge at mid-height; the SDK snaps it to that edge.
        drag(game, icon, width - 30, height / 2);
        System.out.println("== dragged to the right: now at " + place(icon) + ", snapped to the edge");
        // Closing and reopening shows where a fresh start places the icon.
        IconManager.getInstance().closeAllView();
        IconManager.getInstance().showIconWindow(null);
        icon = find(game, "IconView");
        System.out.println("== a new start puts it at " + place(icon));
        for (int i = 1; i <= 2; i++) {
            touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
            touch(icon, MotionEvent.ACTION_UP, 10, 10);
            FloatMenuView menu = (FloatMenuView) find(game, "FloatMenuView");
            System.out.println("== tap " + i + " on the icon: menu open " + (menu != null)
                    + (menu != null ? " with " + menu.getChildCount() + " items" : ""));
            if (i == 2 && menu != null) {
                // The menu's third child is its store item; tapping it only shows a toast here.
                menu.getChildAt(2).performClick();
                System.out.println("== the menu's store item: " + ShadowToast.getTextOfLatestToast());
            }
            // The first attached window whose class is exactly View is the area outside the menu;
            // tapping it closes the menu.
            View outside = find(game, "View");
            if (outside != null) {
                outside.performClick();
            }
            System.out.println("== tap outside: menu open " + (find(game, "FloatMenuView") != null) + ", icon shown "
                    + (icon.getVisibility() == View.VISIBLE));
        }
        // Drops the icon at the bottom centre, 72 dp above the screen's lower edge, where the
        // close target sits.
        drag(game, icon, width / 2, height - ViewUtils.dip2px(game, 72));
        IconCloseView ask = (IconCloseView) find(game, "IconCloseView");
        System.out.println("== dropped on the close target: icon shown " + (icon.getVisibility() == View.VISIBLE)
                + ", asked " + (ask != null));
        if (ask != null) {
            // The close view's fourth child is the button that answers the question.
            ask.getChildAt(3).performClick();
        }
    }

    /**
     * The icon window's position as (x, y) from its window layout params.
     */
    private static String place(View icon) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        return "(" + params.x + ", " + params.y + ")";
    }

    /**
     * Each touch adds the status bar height because raw y counts from the screen top; the move
     * lands halfway. Example: icon at (0, 100), target (1050, 960), bar 24 gives down (5, 129),
     * move (525, 554), up (1050, 984).
     */
    private static void drag(Activity game, View icon, int toX, int toY) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        int statusBar = ViewUtils.getStatusBarHeight(game);
        touch(icon, MotionEvent.ACTION_DOWN, params.x + 5, params.y + statusBar + 5);
        touch(icon, MotionEvent.ACTION_MOVE, (params.x + toX) / 2, (params.y + toY) / 2 + statusBar);
        touch(icon, MotionEvent.ACTION_UP, toX, toY + statusBar);
    }

    /** rawX/rawY on the screen; the finger is 5 px inside the icon. */
    private static void touch(View view, int action, int rawX, int rawY) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        // The local position becomes (5, 5) while the raw screen position stays as given.
        event.offsetLocation(5 - rawX, 5 - rawY);
        view.dispatchTouchEvent(event);
        event.recycle();
        // Only ACTION_UP advances the looper, by 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1500 : 0));
    }

    /**
     * First attached window whose class's simple name matches exactly; subclasses with other names
     * do not match.
     */
    private static View find(Activity game, String simpleName) {
        List<View> views = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        for (View view : views) {
            if (view.getClass().getSimpleName().equals(simpleName) && view.getParent() != null) {
                return view;
            }
        }
        return null;
    }
}
