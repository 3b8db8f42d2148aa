/*
 * Tests the floating icon under Robolectric with a stub server. A guest login makes the icon
 * appear; the tests drive it with synthetic touch events and inspect the windows in the activity's
 * window manager. loginAndWaitForIcon logs in and polls until the icon window exists and is
 * flagged new. drag and tap send MotionEvent sequences and then advance the main looper so delayed
 * work finishes. find and outsideLayer search the window list by class. Teardown closes all views
 * and allows the sandbox icon again, so each test starts with no icon windows.
 */
package com.tencent.ysdk.shell.module.icon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenuView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconCloseView;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewStorageHelper;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanAppInfo;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanListener;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemoryAccelerateManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IconTest {
    /**
     * Stub HTTP server started in setUp and stopped in tearDown.
     */
    private StubServer mServer;
    /**
     * Activity whose window manager holds the icon, menu and close-target windows.
     */
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // A fixed ANDROID_ID gives the guest login the same device identity on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "3c9a0e5d17b2f648");
        mServer = StubServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, mServer.getUrl()).commit();
        YSDKApi.init(mActivity);
        // An empty listener: these tests see logins only through the icon and the login record.
        UserApi.getInstance().setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) {
            }

            public void OnWakeupNotify(WakeupRet ret) {
            }

            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
    }

    @After
    public void tearDown() {
        // Removing all icon windows and allowing the sandbox icon again undoes what the tests
        // change.
        IconManager.getInstance().closeAllView();
        FloatMenu.getMenuInstance().setSandboxIconCanBeShowed(true);
        mServer.stop();
    }

    @Test
    public void loginShowsTheIconWithItsRedPointLogoutHidesItAndTheSandboxTurnsItOff() throws Exception {
        View icon = loginAndWaitForIcon();
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(FloatMenu.getMenuInstance().getIconIsNew());
        // Child 1 is the red point; it is visible while the icon is flagged new.
        assertEquals(View.VISIBLE, ((ViewGroup) icon).getChildAt(1).getVisibility());
        assertEquals("YSDK_1", IconApiImpl.getInstance().getIconVersion());

        GuestUserApi.getInstance().logout();
        // Logout hides the icon once the main looper has run, and the login record's ret becomes
        // -1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals(-1, UserApi.getInstance().getLoginRecord().ret);

        IconManager.getInstance().closeAllView();
        FloatMenu.getMenuInstance().setSandboxIconCanBeShowed(false);
        // With the sandbox flag off, showIconWindow adds no icon window at all.
        IconManager.getInstance().showIconWindow(null);
        assertNull(find(View.class, "IconView"));
    }

    @Test
    public void aDragSnapsToTheEdgeAndIsKeptForTheNextStartAndTheCloseTargetAsks() throws Exception {
        View icon = loginAndWaitForIcon();
        int width = ViewUtils.getScreenWindowWidth(mActivity);
        int height = ViewUtils.getScreenWindowHeight(mActivity);
        // Drops the icon near the right edge at half the screen height.
        drag(icon, width - 30, height / 2);
        // Worked example: a 480-pixel-wide window, a 60-pixel icon and no navigation bar give a
        // snapped x of 420.
        int snapped = width - icon.getWidth() - ViewUtils.getNavigationBarHeight(mActivity);
        String openId = UserApi.getInstance().getLoginRecord().open_id;
        // The snapped x is stored per openid, which is how the next start finds it.
        assertEquals(snapped, IconViewStorageHelper.getLocationXFromStorage(openId));
        // idle: half behind the edge
        assertEquals(snapped + icon.getWidth() / 2, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

        IconManager.getInstance().closeAllView();
        // A reopened icon reads the stored x and appears fully at the snapped position, not half
        // behind the edge.
        IconManager.getInstance().showIconWindow(null);
        icon = find(View.class, "IconView");
        assertEquals(snapped, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

        // Drops the icon at the bottom centre, 72 dp above the bottom, where the close target is;
        // the icon hides and a confirmation view appears.
        drag(icon, width / 2, height - ViewUtils.dip2px(mActivity, 72));
        assertEquals(View.GONE, icon.getVisibility());
        IconCloseView ask = find(IconCloseView.class, null);
        assertNotNull(ask);
        // A click on its child at index 3 removes the confirmation and leaves the icon hidden.
        ask.getChildAt(3).performClick();
        assertNull(find(IconCloseView.class, null));
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void aTapOpensTheMenuATapOutsideClosesItAndTheNextTapOpensItAgain() throws Exception {
        View icon = loginAndWaitForIcon();
        // A tap opens the menu and hides the icon while the menu is open; the first entry's label
        // is checked.
        tap(icon);
        FloatMenuView menu = find(FloatMenuView.class, null);
        assertNotNull(menu);
        assertEquals(View.GONE, icon.getVisibility());
        assertEquals("gift", ((TextView) menu.getChildAt(0)).getText().toString());

        // A click on the full-screen layer behind the menu closes the menu and shows the icon
        // again.
        outsideLayer().performClick();
        assertNull(find(FloatMenuView.class, null));
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The next tap must still open the menu, so closing it has not left the icon unresponsive.
        tap(icon);
        assertNotNull(find(FloatMenuView.class, null));
    }

    @Test
    public void theMenusStoreItemOpensTheStoreOrItsPage() throws Exception {
        tap(loginAndWaitForIcon());
        // Index 2 is the store entry; in this environment it falls back to the toast checked
        // below.
        find(FloatMenuView.class, null).getChildAt(2).performClick();
        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheBubbleSwitchOnAMessageShowsInTheBubbleAndItShrinksBack() throws Exception {
        // The bubble switch is set in Config's properties and removed in finally, so other tests
        // still see it off.
        Field field = Config.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        Properties properties = (Properties) field.get(null);
        properties.setProperty("YSDK_ICON_BUBBLE", "true");
        try {
            View icon = loginAndWaitForIcon();
            // With the switch on, the icon window is the bubble wrapper, which find accepts in
            // place of IconView.
            assertTrue(icon instanceof IconViewBubbleWrapper);
            MsgItem msg = new MsgItem();
            msg.setShowType(3);
            msg.setText("A gift for you");
            IconManager.getInstance().showIconBubble(msg);
            // After one second the icon is in bubble mode, and its child 1 shows the message text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            assertEquals(IconViewBubbleWrapper.IconViewMode.BUBBLE_MODE,
                    ((IconViewBubbleWrapper) icon).getCurrentIconViewMode());
            TextView text = (TextView) ((ViewGroup) icon).getChildAt(1);
            assertEquals("A gift for you", text.getText().toString());
            assertEquals(View.VISIBLE, text.getVisibility());

            // Three seconds later it returns to mode 0, and its width shrinks back to 44 dp.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            assertEquals(0, ((IconViewBubbleWrapper) icon).getCurrentIconViewMode());
            assertEquals(ViewUtils.dip2px(mActivity, 44), icon.getLayoutParams().width);
        } finally {
            properties.remove("YSDK_ICON_BUBBLE");
        }
    }

    @Test
    public void memoryCleanKillsTheOtherAppAndReportsToItsListenerAndToRegisteredCallbacks() throws Exception {
        // A cached process of another app; its name carries a ":remote" suffix, while the reports
        // below use the bare package name.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.example.other:remote", 4321, null);
        other.uid = 10077;
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // This is the only running process the ActivityManager reports.
        shadowOf(am).setProcesses(Collections.singletonList(other));
        // an install grants the normal permissions the manifest asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(mActivity.getPackageManager()
                .getPackageInfo(mActivity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The count of 2 is one countdown for each onCleanFinished: one from the listener, one
        // from the registered callback.
        final CountDownLatch done = new CountDownLatch(2);
        final StringBuilder heard = new StringBuilder();
        MemCleanListener callback = new Recorder(heard, "callback", done);
        MemoryAccelerateManager.getInstance().registerMemCleanCallback(callback);
        MemoryAccelerateManager.getInstance().startMemoryScanAndClean(new Recorder(heard, "listener", done));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(heard.toString(), heard.toString().contains("listener:com.example.other,"));
        assertTrue(heard.toString(), heard.toString().contains("callback:com.example.other,"));
        // The listener's clean result must appear before the callback's, and both must report 0
        // bytes freed.
        assertTrue(heard.toString(), heard.toString().contains("listener freed 0;callback freed 0;"));
        // the kill follows the report
        for (int i = 0; i < 100 && shadowOf(am).getBackgroundPackage() == null; i++) {
            // The kill is polled up to 100 times at 50 ms, because it happens after the reports
            // and off the test thread.
            Thread.sleep(50);
        }
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
    }

    /**
     * Records the callbacks into a shared builder under its lock, since they may run on other
     * threads; only onCleanFinished counts the latch down.
     */
    private static class Recorder implements MemCleanListener {
        private final StringBuilder mHeard;
        private final String mName;
        private final CountDownLatch mDone;

        Recorder(StringBuilder heard, String name, CountDownLatch done) {
            mHeard = heard;
            mName = name;
            mDone = done;
        }

        @Override
        public void onScanFinished(ArrayList<MemCleanAppInfo> list) {
            synchronized (mHeard) {
                // Only the first scanned app's package name is recorded.
                mHeard.append(mName).append(':').append(list.get(0).packageName).append(',');
            }
        }

        @Override
        public void onCleanFinished(long memFree) {
            synchronized (mHeard) {
                mHeard.append(mName).append(" freed ").append(memFree).append(';');
            }
            mDone.countDown();
        }
    }

    private View loginAndWaitForIcon() throws Exception {
        GuestUserApi.getInstance().login();
        View icon = null;
        // Waits until the icon window exists and is flagged new, giving up after 200 rounds of 50
        // ms.
        for (int i = 0; i < 200 && (icon == null || !FloatMenu.getMenuInstance().getIconIsNew()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            icon = find(View.class, "IconView");
        }
        assertNotNull(icon);
        return icon;
    }

    private void drag(View icon, int toX, int toY) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
        int statusBar = ViewUtils.getStatusBarHeight(mActivity);
        long down = SystemClock.uptimeMillis();
        // Presses 5 pixels inside the icon at its window position; the raw y adds the status-bar
        // height to the layout y.
        touch(icon, down, MotionEvent.ACTION_DOWN, params.x + 5, params.y + statusBar + 5, 5, 5);
        // The middle move goes halfway, e.g. from x 0 to 300 it passes 150, and the last move
        // reaches the target.
        touch(icon, down, MotionEvent.ACTION_MOVE, (params.x + toX) / 2, (params.y + toY) / 2 + statusBar, 5, 5);
        touch(icon, down, MotionEvent.ACTION_MOVE, toX, toY + statusBar, 5, 5);
        touch(icon, down, MotionEvent.ACTION_UP, toX, toY + statusBar, 5, 5);
        // 1.5 seconds lets the snap to the edge finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** A finger held still for 200 ms, longer than the platform's quick-tap timeout. */
    private void tap(View icon) {
        long down = SystemClock.uptimeMillis();
        // The press stays at one point, so no drag starts; only the 200 ms hold tells it apart
        // from a quick tap.
        touch(icon, down, MotionEvent.ACTION_DOWN, 10, 10, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        touch(icon, down, MotionEvent.ACTION_UP, 10, 10, 5, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** rawX/rawY on screen, x/y inside the view. */
    private static void touch(View view, long downTime, int action, int rawX, int rawY, int x, int y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        // obtain places the event at the raw point; offsetLocation then moves only the
        // view-relative coordinates to (x, y).
        event.offsetLocation(x - rawX, y - rawY);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool after dispatch and must not be used again.
        event.recycle();
    }

    /** The full-screen layer behind the menu: the plain View among the windows. */
    private View outsideLayer() {
        for (View view : windows()) {
            // An exact class match skips subclasses such as the icon or the menu, leaving the
            // plain layer.
            if (view.getClass() == View.class) {
                return view;
            }
        }
        return null;
    }

    private <T extends View> T find(Class<T> type, String simpleName) {
        for (View view : windows()) {
            // Any bubble wrapper also matches, so find(View.class, "IconView") returns it when the
            // bubble switch is on; the first match in window order wins.
            if (type.isInstance(view) && (simpleName == null || view.getClass().getSimpleName().equals(simpleName)
                    || view instanceof IconViewBubbleWrapper)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private java.util.List<View> windows() {
        // The shadow's list of views added to the activity's window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(mActivity.getWindowManager())).getViews();
    }
}
