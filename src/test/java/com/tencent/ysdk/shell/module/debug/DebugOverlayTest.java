/*
 * Drives the debug floating ball and its config panel through the activity's window manager. The
 * test counts the game's own windows, shows the ball and opens the panel with a click. It then
 * uses the panel's buttons to store the domain, clear it, copy device info to the clipboard,
 * remove the ball and close the panel. After the store and clear buttons, it runs YSDKSystem init
 * again to see which domain a fresh start picks up. Finally it shows the ball again and checks
 * that the same view returns and is visible.
 */
package com.tencent.ysdk.shell.module.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugOverlayTest {

    @Test
    public void theBallOpensThePanelWhoseButtonsStoreAndClearTheDomainForTheNextStartAndTheBallComesBackVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().init(activity);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(
                (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE));

        // The game's own windows serve as a baseline, so later counts include only the debug
        // windows.
        int gameWindows = windows.getViews().size();
        DebugViewManager.getInstance().showDebugIconView(activity);
        // Advancing the clock 3 seconds lets any posted or delayed work for showing the ball run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<View> shown = windows.getViews();
        assertEquals(gameWindows + 1, shown.size());
        // The ball is the first window added after the baseline, and the panel from the click is
        // the next.
        View ball = shown.get(gameWindows);

        ball.performClick();
        View panel = windows.getViews().get(gameWindows + 1);
        assertEquals("https://ysdktest.qq.com",
                ((TextView) panel.findViewById(Res.id("com_tencent_ysdk_debug_config_current_domain_text"))).getText().toString());

        // The formal button stores a domain only for the next start: the current domain is
        // unchanged until init reads the stored value.
        panel.findViewById(Res.id("com_tencent_ysdk_debug_config_formal_button")).performClick();
        assertEquals("https://ysdktest.qq.com", YSDKSystem.getInstance().getDomain());
        YSDKSystem.getInstance().init(activity);
        assertEquals("https://api.example", YSDKSystem.getInstance().getDomain());
        // Clearing removes the stored value, so the next init falls back to the default domain
        // again.
        panel.findViewById(Res.id("com_tencent_ysdk_debug_config_clear_button")).performClick();
        YSDKSystem.getInstance().init(activity);
        assertEquals("https://ysdktest.qq.com", YSDKSystem.getInstance().getDomain());

        panel.findViewById(Res.id("com_tencent_ysdk_debug_config_copy_button")).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text begins with the host package name.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith("pkgName: " + activity.getPackageName() + ","));

        panel.findViewById(Res.id("com_tencent_ysdk_debug_config_remove_icon")).performClick();
        // Removing the icon detaches only the ball; the panel stays until its close button, after
        // which the count is back at the baseline.
        assertFalse(windows.getViews().contains(ball));
        panel.findViewById(Res.id("com_tencent_ysdk_debug_config_close_button")).performClick();
        assertEquals(gameWindows, windows.getViews().size());

        DebugViewManager.getInstance().showDebugIconView(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Showing the ball again re-adds the same view instance, set back to visible.
        assertTrue(windows.getViews().contains(ball));
        assertEquals(View.VISIBLE, ball.getVisibility());
    }
}
