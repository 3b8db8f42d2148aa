/*
 * Robolectric tests of the message box. Before each test, a stub server starts, the SDK's debug
 * domain is pointed at it and the example game is built. Each test logs in as a guest and searches
 * the views added to the game's window manager for tip views by their title text. The tests check
 * that the login tip's button closes it and opens the message page, that a tip closes itself after
 * its delay, and that after-pay broadcasts become tips. They also check that server events are
 * skipped once ended, held back by show_after_sec, and that on close they put their text in the
 * icon bubble. The stub's event list is cleared after each test so queued events do not leak into
 * the next.
 */
package com.tencent.ysdk.shell.module.msgbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.ysdk.example.ExampleGameActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.BrowserWindows;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.msgbox.impl.TipView;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.stub.PayPaths;
import com.tencent.ysdk.stub.StubServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MsgBoxTest {
    private StubServer server;
    private ExampleGameActivity activity;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // the test device's id, which the guest login sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8d0c2b7e41f5a963");
        // the SDK's own preferences file, read at the start
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE).edit()
                .putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
    }

    @After
    public void stop() {
        PayPaths.EVENTS.clear();
        server.stop();
    }

    /** A tip with this title over the game, waiting for the server's answer. */
    private TipView tip(String title) throws InterruptedException {
        // 200 tries, 50 ms apart, gives the server about ten seconds to answer.
        return window(TipView.class, title, 200);
    }

    /** A window of this type (a tip: with this title), tried that many times 50 ms apart. */
    private <T extends View> T window(Class<T> type, String title, int tries) throws InterruptedException {
        // Tips and the floating icon are found among the views added to the activity's window
        // manager, not in its layout.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(activity.getWindowManager());
        for (int i = 0; i < tries; i++) {
            // Runs the main looper before each search, so posted work such as adding a window
            // happens first.
            shadowOf(Looper.getMainLooper()).idle();
            for (View view : windows.getViews()) {
                // A null title matches any view of the type; otherwise the view must hold a
                // tips-title child with that text, so a title is only usable for tips.
                if (type.isInstance(view) && (title == null || title.equals(text(view, "ysdk_msg_box_tips_title")))) {
                    return type.cast(view);
                }
            }
            Thread.sleep(50);
        }
        // Null after all tries. With tries set to 1, this is a single check that tests use to
        // assert a window is absent.
        return null;
    }

    private static String text(View tip, String id) {
        // A view without that child makes findViewById return null, and getText then throws
        // NullPointerException.
        return ((TextView) tip.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void loginMessageIsATipWhoseButtonOpensTheBrowserAndWhichClosesAfterItsDelay() throws Exception {
        activity.loginAsGuest();
        TipView tip = tip("Welcome back");

        // One click both removes the tip from its window and opens the message page in the browser
        // window.
        tip.findViewById(Res.id("ysdk_msg_box_tips_button")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tip.getParent());
        WebView page = BrowserWindows.page(activity);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/page/msg?message_id="));

        // A second login brings a new tip, which this time is left untouched.
        activity.loginAsGuest();
        tip = tip("Welcome back");
        // Three seconds of looper time covers the tip's own close delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(tip.getParent());
    }

    @Test
    public void afterPayMessagesAreShownToo() throws Exception {
        activity.loginAsGuest();
        tip("Welcome back");
        // The broadcast carries the failed-pay scene and code 4001, which the tip's message text
        // repeats.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(DataSourceAfterPay.PUSH_ACTION)
                .putExtra(DataSourceAfterPay.PAY_SCENE, DataSourceAfterPay.SCENE_AFTERPAY_FAILED)
                .putExtra(DataSourceAfterPay.PAY_ERRORCODE, "4001"));
        TipView tip = tip("Payment did not go through");
        assertEquals("Code 4001, try again later.", text(tip, "ysdk_msg_box_tips_msg"));
    }

    @Test
    public void anEndedMessageIsSkippedALaterOneWaitsAndACloseActionShowsItsTextInTheIconBubble() throws Exception {
        Field field = Config.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        Properties config = (Properties) field.get(null);
        // Turns the icon bubble on in the static config; finally removes it so later tests do not
        // see it.
        config.setProperty("YSDK_ICON_BUBBLE", "true");
        IconManager.getInstance().closeAllView(); // made anew with the bubble
        // end_time is in seconds; a minute in the past means the Ended event has already expired
        // and must be skipped.
        PayPaths.EVENTS.add(new JSONObject().put("title", "Ended").put("end_time", System.currentTimeMillis() / 1000 - 60));
        // Later waits 30 s before showing; its action_after_close of type 1 puts the text into the
        // icon bubble, and the 4 s idled below cover its 3 s show_delay_sec.
        PayPaths.EVENTS.add(new JSONObject().put("title", "Later").put("show_after_sec", 30).put("show_delay_sec", 3)
                .put("action_after_close", new JSONObject().put("type", 1).put("text", "Gift in your mailbox")));
        try {
            activity.loginAsGuest();
            tip("Welcome back");
            ViewGroup icon = window(IconViewBubbleWrapper.class, null, 200);
            // One try each: neither event is showing right after login.
            assertNull(window(TipView.class, "Ended", 1));
            assertNull(window(TipView.class, "Later", 1));
            // Advancing looper time by 30 s reaches Later's show_after_sec.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertNotNull(window(TipView.class, "Later", 1));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // The bubble wrapper's second child holds the bubble text.
            assertEquals("Gift in your mailbox", ((TextView) icon.getChildAt(1)).getText().toString());
        } finally {
            config.remove("YSDK_ICON_BUBBLE");
        }
    }
}
