/*
 * Drives ExampleGameActivity through a whole session under Robolectric and prints each result as a
 * "== " line: startup, guest login, floating icon, browser pages, pay, cloud free login, speed
 * reports, anti-addiction and real name, WeChat and QQ, splash ad, shares, crash, timed messages
 * and library use. The SDK answers from background threads against the StubServer, so idle() is
 * called after almost every step to let answers arrive and run what they post to the main looper.
 * Steps build on the login state left by earlier ones, so their order matters. The config switches
 * written by reflection are removed again at the end of their sections, so later sections see the
 * shipped ysdkconf.ini.
 */
package com.tencent.ysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.beacon.event.UserAction;
import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXApp;
import com.tencent.tauth.QQApp;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.module.user.impl.wx.qrcode.WXQRCodeActivity;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.BrowserWindows;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview.IconViewBubbleWrapper;
import com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.shell.module.share.impl.SharePanelView;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.msgbox.impl.TipView;
import com.tencent.ysdk.stub.PayPaths;
import com.tencent.ysdk.stub.PlatformLoginPaths;
import com.tencent.ysdk.stub.RealNamePaths;
import com.tencent.ysdk.stub.SpeedReportPaths;
import com.tencent.ysdk.stub.StubServer;
import com.tencent.ysdk.stub.UserLoginPaths;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs the example game under Robolectric against the stand-in server and prints what the SDK did:
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Each name is printed as loaded or skipped after startup, depending on whether
     * ModuleManager.getModuleByName returns a module for it.
     */
    private static final String[] STARTED_MODULES = {"stat", "msgBox", "user_qq", "user_wx", "user_guest",
            "user", "pay", "immersiveIcon", "h5game", "icon"};

    @Test
    public void run() throws Exception {
        // The server is stopped in the finally block, so a step that throws still shuts it down.
        StubServer server = StubServer.start(true);
        try {
            // The SDK's own preferences file; the debug panel writes the same key.
            RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                    .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
            // SDK logs go to stdout only while the SDK starts up; the stream is set back to null
            // once the activity is up, so later output holds just the "== " lines.
            ShadowLog.stream = System.out;
            // A real device has an Android id (the SDK's QIMEI); Robolectric's has none.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID, "5e1f00d2a7c4b391");

            // setup() runs onCreate, onStart and onResume, so YSDKApi.init, the listener
            // registrations and resetGameStartFromBackground all happen here.
            ActivityController<ExampleGameActivity> host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
            ExampleGameActivity game = host.get();
            // Lets the startup requests to the server answer before the config and the module
            // states are read.
            idle();

            ShadowLog.stream = null;
            YSDKSystem system = YSDKSystem.getInstance();
            // readConfig falls back to "" when YSDK_URL is absent.
            System.out.println("== config read: YSDK_URL=" + Config.readConfig("YSDK_URL", "")
                    + " QQ_APP_ID=" + system.getQQAppId() + " WX_APP_ID=" + system.getWXAppId()
                    + " OFFER_ID=" + system.getOfferId() + " dev=" + system.isDev());
            System.out.println("== domain in use: " + system.getDomain());
            System.out.println("== tips shown: " + ShadowToast.shownToastCount()
                    + (ShadowToast.getLatestToast() != null ? ", last: " + ShadowToast.getTextOfLatestToast() : ""));
            for (String name : STARTED_MODULES) {
                System.out.println("== module " + name + ": "
                        + (ModuleManager.getInstance().getModuleByName(name) != null ? "loaded" : "skipped"));
            }
            // Two idle rounds, so the requests posted by the first round's callbacks also get
            // their answers.
            game.loginAsGuest();
            idle();
            idle();
            // The window list is copied because clicking the tip's button can add or remove
            // windows while the loop runs.
            for (View tip : new ArrayList<View>(((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews())) {
                if (tip instanceof TipView) {
                    System.out.println("== message box tip shown; its button opens the SDK browser");
                    tip.findViewById(Res.id("ysdk_msg_box_tips_button")).performClick();
                }
            }
            IconUser.play(game);
            game.openImmersiveIconItem("gift", null);
            idle();
            game.openImmersiveIconItem("store", null);
            idle();
            System.out.println("== after the store link: " + ShadowToast.getTextOfLatestToast());
            // what the gift page's script does for its pictures
            Object bridge = shadowOf(BrowserWindows.page(game)).getJavascriptInterface("YSDKBrowser");
            Method showPic = bridge.getClass().getMethod("showPic", String.class, int.class);
            showPic.setAccessible(true);
            // The first argument is a JSON array of two picture URLs on the server; 0 picks the
            // first picture to show.
            showPic.invoke(bridge, "[\"" + server.getUrl() + "/img/1.png\", \"" + server.getUrl() + "/img/2.png\"]", 0);
            idle();
            List<View> windows = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
            // The window manager keeps views in the order they were added, so the last one is the
            // topmost: the picture viewer.
            View top = windows.get(windows.size() - 1);
            System.out.println("== picture viewer shown above the page: "
                    + (top.findViewById(Res.id("fullscreenpic_viewpager")) != null));
            // the device hands Back to the top window
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // A null parent means the viewer's window was removed; the page and the game must
            // still be there.
            System.out.println("== Back closed the viewer: " + (top.getParent() == null) + ", the page still open: "
                    + (BrowserWindows.browser(game) != null) + ", game still running: " + !game.isFinishing());
            game.pay();
            idle();
            // The cloud-game host app got a token from the server and hands the login info to the game.
            String loginInfo = new JSONObject().put("cloudUserID", "cloud-user-1").put("loginPlatform", "1")
                    .put("cloudToken", UserLoginPaths.issueCloudToken("cloud-user-1"))
                    .put("offerid", YSDKSystem.getInstance().getOfferId()).toString();
            // Only create() runs, which is enough for the activity to read loginInfo from the URL
            // and set its result code; the JSON is URL-encoded so it survives as one query value.
            Activity infoActivity = Robolectric.buildActivity(FreeLoginInfoActivity.class, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("ysdkfreelogin://login?loginInfo=" + Uri.encode(loginInfo)))).create().get();
            System.out.println("== login info handed over: result " + shadowOf(infoActivity).getResultCode());
            game.freeLogin();
            idle();
            // startTime lies 120 ms in the past, so this call is reported as taking about 120 ms;
            // the next one about 80 ms.
            game.reportCall("game_enter_zone", System.currentTimeMillis() - 120, 256, 1024, 0);
            game.reportCall("game_load_role", System.currentTimeMillis() - 80, 128, 512, 0);
            idle();
            System.out.println("== speed report batches received: " + SpeedReportPaths.BATCHES);
            antiAddictionAndRealName(game);
            weChatAndQQ(host);
            adShareAndCrash(game);
            timedMessages(game);
            LibraryUser.play(game, server);
            // Only events whose name contains "Login" are detailed, with their login_type and
            // open_id parameters.
            System.out.println("== stat events held by the analytics stand-in: " + UserAction.getEvents().size());
            for (UserAction.Event event : UserAction.getEvents()) {
                if (event.name.contains("Login")) {
                    System.out.println("== stat event " + event.name + " (" + event.params.size()
                            + " params, login_type=" + event.params.get("login_type") + ", open_id="
                            + event.params.get("open_id") + ")");
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * A game whose ysdkconf.ini turns YSDK_ANTIADDICTION_SWITCH on (the shipped one leaves it off, so
     * the run sets it): the guest registers a real name, then the server judges the guest's logins.
     */
    private static void antiAddictionAndRealName(ExampleGameActivity game) throws Exception {
        // Reading any key loads the config first, so the properties exist before the switch is
        // added to them.
        Config.readConfig("YSDK_URL", "");
        // sProperties is a private static field, hence setAccessible and get(null).
        Field config = Config.class.getDeclaredField("sProperties");
        config.setAccessible(true);
        ((Properties) config.get(null)).setProperty("YSDK_ANTIADDICTION_SWITCH", "1");
        game.loginAsGuest();
        idle();
        game.registerRealName();
        idle();
        // The page is built from the intent registerRealName started, so it gets the SDK's extras
        // for this login.
        Activity page = Robolectric.buildActivity(RegisterRealNameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // The first commit has an empty name, so the page refuses it; the toast shows why.
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_commit")).performClick();
        System.out.println("== real-name form sent with no name: " + ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(Res.id("com_tencent_ysdk_real_name_act_name"))).setText("张三");
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_type")).performClick();
        // Tapping the identity type opens a list dialog; item 0 is picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) page.findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num"))).setText("11010119900307803X");
        ((CheckBox) page.findViewById(Res.id("com_tencent_ysdk_real_name_agreement_check_box"))).setChecked(true);
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_commit")).performClick();
        idle();
        // The server's answer shows a dialog, and its confirm button closes it.
        ShadowDialog.getLatestDialog().findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm")).performClick();
        idle();
        game.registerRealName();
        idle();
        // A second registration page is opened and left with Back, so the SDK's cancel path runs.
        Robolectric.buildActivity(RegisterRealNameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
                .onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // With this guest's open_id in NEED_RULES, the server applies its rules to the next guest
        // login.
        RealNamePaths.NEED_RULES.add(UserApi.getInstance().getLoginRecord().open_id);
        game.loginAsGuest();
        idle();
        game.startPlaying();
        // Moves the clock 3 minutes while the game counts as in the foreground; the duration is
        // printed in seconds, 180 if all of it counted.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(3));
        System.out.println("== game duration after 3 minutes in the foreground: " + AntiAddictionApi.getInstance().getGameDuration() + " s");
        ((Properties) config.get(null)).remove("YSDK_ANTIADDICTION_SWITCH");
        RealNamePaths.NEED_RULES.clear();
        RealNamePaths.REGISTERED.clear();
    }

    /**
     * The player's phone has WeChat (signed in as alice) and QQ (bob); with WeChat uninstalled, a
     * phone signed in as carol scans the QR code; then WeChat starts the game from a message.
     */
    private static void weChatAndQQ(ActivityController<ExampleGameActivity> host) throws Exception {
        ExampleGameActivity game = host.get();
        // WXApp is the in-process WeChat that answers through the server's WeChat login paths.
        WXApp.connect(PlatformLoginPaths.WECHAT);
        WXApp.install("alice");
        game.loginWithWeChat();
        // The login goes out through YSDKWXEntryActivity; building it from the started intent
        // hands WeChat's answer to the SDK.
        Robolectric.buildActivity(YSDKWXEntryActivity.class, started(game, YSDKWXEntryActivity.class)).setup();
        idle();
        // the login refreshes the tokens, so the profile is asked for after it
        UserApi.getInstance().autoLogin();
        idle();
        game.queryUserInfo();
        idle();
        // Installing null means WeChat is absent, so the login opens the QR code page instead.
        WXApp.install(null);
        game.loginWithWeChat();
        Robolectric.buildActivity(WXQRCodeActivity.class, started(game, WXQRCodeActivity.class)).setup();
        idle();
        System.out.println("== QR code scanned: " + WXApp.scanQRCode("carol"));
        idle();
        QQApp.install(PlatformLoginPaths.QQ, "bob");
        game.loginWithQQ();
        // receiveResult hands QQ's answer to the game's onActivityResult, which passes it to
        // ModuleManager and QQUserApi.
        ShadowActivity.IntentForResult toQQ = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(toQQ.intent, Activity.RESULT_OK, QQApp.answer(toQQ.intent));
        idle();
        game.queryUserInfo();
        idle();
        WXApp.install("alice");
        // WeChat starts the game carrying "level=3" as the message's extra data.
        WXApp.launchGame(game, YSDKSystem.getInstance().getWXAppId(), "level=3");
        Robolectric.buildActivity(YSDKWXEntryActivity.class, started(game, YSDKWXEntryActivity.class)).setup();
        // WeChat's entry Activity brings the running game to the front
        host.newIntent(started(game, ExampleGameActivity.class));
        idle();
    }

    /**
     * Logged in again: the splash ad counts down and its picture opens its link; a picture goes to a
     * WeChat friend and to QQ, a second WeChat share is cancelled, a third finds WeChat uninstalled; a
     * screenshot opens the share panel; then a game thread crashes.
     */
    private static void adShareAndCrash(ExampleGameActivity game) throws Exception {
        WXApp.install("alice");
        game.loginWithQQ();
        ShadowActivity.IntentForResult toQQ = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(toQQ.intent, Activity.RESULT_OK, QQApp.answer(toQQ.intent));
        idle();
        View ad = null;
        // The loop keeps overwriting ad, so it ends with the last matching window.
        for (View view : ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews()) {
            if (view.findViewById(Res.id("com_tencent_ysdk_ad_jumpover")) != null) {
                ad = view; // the newest ad, from this login
            }
        }
        TextView label = ad.findViewById(Res.id("com_tencent_ysdk_ad_jumpover"));
        System.out.println("== splash ad shown: " + label.getText());
        // One second of main-looper time lets the countdown on the skip label tick once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("== a second later: " + label.getText());
        ad.findViewById(Res.id("com_tencent_ysdk_ad_imageView")).performClick();
        // A null parent means tapping the picture removed the ad's window.
        System.out.println("== ad tapped: closed " + (ad.getParent() == null));
        // A 64 by 64 blue picture is enough for every share below.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        game.shareToWeChatFriend(picture);
        idle();
        // The share reaches WeChat only once the SDK's WeChat entry activity is built from the
        // started intent.
        Robolectric.buildActivity(YSDKWXEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        System.out.println("== shares WeChat received: " + WXApp.getSentShares().size());
        game.shareToQQFriend(picture);
        idle();
        ShadowActivity.IntentForResult toQQShare = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(toQQShare.intent, Activity.RESULT_OK, QQApp.answer(toQQShare.intent));
        // WeChat answers the next share with -2, which here makes it the cancelled share; it is
        // set back to 0 right after.
        WXApp.chooseForShares(-2);
        game.shareToWeChatFriend(picture);
        idle();
        Robolectric.buildActivity(YSDKWXEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WXApp.chooseForShares(0);
        // WeChat uninstalled, so this share fails before any WeChat activity starts.
        WXApp.install(null);
        game.shareToWeChatFriend(picture);
        idle();
        WXApp.install("alice");
        game.shareScreenshot();
        idle();
        // Copied because clicking the panel can remove windows during the loop.
        for (View panel : new ArrayList<View>(((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews())) {
            if (panel instanceof SharePanelView) {
                System.out.println("== screenshot share panel shown, board target visible: "
                        + (panel.findViewById(Res.id("com_tencent_ysdk_bbs")).getVisibility() == View.VISIBLE));
                panel.performClick();
            }
        }
        // The exception goes uncaught on its own thread; join() waits until the crash has been
        // handled and recorded.
        Thread gameThread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("example crash");
            }
        });
        gameThread.start();
        gameThread.join();
        List<CrashReport.Record> crashes = CrashReport.getRecords();
        // The newest record is this crash, with the game's extra message from mBuglyListener and
        // the logged-in user.
        CrashReport.Record crash = crashes.get(crashes.size() - 1);
        System.out.println("== crash recorded: " + crash.errorType + ": " + crash.errorMessage + " extmsg="
                + crash.extraMessages.get("extmsg") + " user=" + crash.userId);
    }

    /**
     * A game whose ysdkconf.ini turns YSDK_ICON_BUBBLE on; the operator's events: one that has ended
     * and one shown 30 s after login, whose close action writes in the floating icon's bubble.
     */
    private static void timedMessages(ExampleGameActivity game) throws Exception {
        Field config = Config.class.getDeclaredField("sProperties");
        config.setAccessible(true);
        ((Properties) config.get(null)).setProperty("YSDK_ICON_BUBBLE", "true");
        // Floating windows from the earlier steps are closed, so the bubble found below belongs to
        // this login.
        IconManager.getInstance().closeAllView();
        // end_time is in seconds and one hour ago, so this event has ended and must not show.
        PayPaths.EVENTS.add(new JSONObject().put("title", "Weekend event").put("end_time", System.currentTimeMillis() / 1000 - 3600));
        // This event shows 30 s after login; its close action carries type 1 and the text for the
        // icon's bubble.
        PayPaths.EVENTS.add(new JSONObject().put("title", "Daily gift").put("show_after_sec", 30).put("show_delay_sec", 3)
                .put("action_after_close", new JSONObject().put("type", 1).put("text", "Your gift is in the mailbox")));
        // Four seconds pass before the login, so earlier delayed work settles first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        game.loginAsGuest();
        idle();
        System.out.println("== message tips after login: " + tips(game));
        // After 30 s the daily gift is due; four more seconds then cover its 3 s show_delay_sec,
        // after which it closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        System.out.println("== message tips 30 s later: " + tips(game));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        for (View icon : ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews()) {
            if (icon instanceof IconViewBubbleWrapper) {
                // The bubble's text view is the wrapper's second child.
                System.out.println("== icon bubble after the tip closed: " + ((TextView) ((ViewGroup) icon).getChildAt(1)).getText());
            }
        }
        ((Properties) config.get(null)).remove("YSDK_ICON_BUBBLE");
        // Clearing the events keeps them out of any later login.
        PayPaths.EVENTS.clear();
    }

    /**
     * Titles of the message tips still attached to a window; tips already removed are skipped.
     */
    private static List<String> tips(Activity game) {
        List<String> titles = new ArrayList<String>();
        for (View tip : ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews()) {
            if (tip instanceof TipView && tip.getParent() != null) {
                titles.add(((TextView) tip.findViewById(Res.id("ysdk_msg_box_tips_title"))).getText().toString());
            }
        }
        return titles;
    }

    /** The next start of that Activity; the starts before it (the SDK's other pages) are skipped. */
    private static Intent started(Activity game, Class<?> activity) {
        // Each call consumes one started intent; intents without a component or for another class
        // are dropped, and null comes back when none matches.
        Intent intent = shadowOf(game).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !activity.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(game).getNextStartedActivity();
        }
        return intent;
    }

    /** Lets the background requests answer, then runs what they posted to the UI thread. */
    private static void idle() throws InterruptedException {
        // Ten rounds of an idle main looper and a 100 ms sleep give background requests about a
        // second to answer; the final idle runs what they posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
