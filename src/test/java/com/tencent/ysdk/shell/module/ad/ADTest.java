/*
 * Runs the ad module end to end under Robolectric. Each test first clears the module and user
 * singletons. It then points the SDK's HTTP domain at a fresh stub server, installs the platform
 * login stub and builds a game activity. startAndLogin initializes the SDK, waits until ADManager
 * holds ad info and then completes a QQ login by answering the login activity-for-result. ad()
 * polls the activity's window manager for the overlay whose countdown shows its first value. The
 * tests then move the main looper's clock to check the countdown, the tap-through to the browser
 * page and the automatic dismissal. A second test checks that an ad scheduled outside its time
 * window is only reported as cached.
 */
package com.tencent.ysdk.shell.module.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.beacon.event.UserAction;
import com.tencent.tauth.QQApp;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.BrowserWindows;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.stub.AdSharePaths;
import com.tencent.ysdk.stub.PlatformLoginPaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ADTest {
    /**
     * The stub HTTP server that receives the SDK's requests; a new one is started in each setup
     * and stopped in teardown.
     */
    private StubServer server;
    /**
     * Host activity: the ad overlay and browser window appear over it, and its window manager is
     * inspected.
     */
    private Activity game;

    @Before
    public void start() throws Exception {
        // Nulling the static instance fields makes these singletons rebuild against this test's
        // server and activity instead of keeping state from an earlier test in the same process.
        for (Class<?> c : new Class<?>[]{ModuleManager.class, UserApi.class, QQUserApi.class}) {
            field(c, "instance").set(null, null);
        }
        server = StubServer.start();
        // The debug domain key is written before init so that the SDK's requests go to the stub;
        // commit() is synchronous, so the value is stored before init runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        // Registers the platform login stub so that QQApp.answer can later produce the login
        // result intent.
        QQApp.install(PlatformLoginPaths.QQ, "bob");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() throws Exception {
        // Sets the stub's ad schedule back to a window that covers the current time, because
        // adOutsideItsWindowIsOnlyCached moves it an hour into the future.
        AdSharePaths.scheduleAd(-60 * 1000L, 60 * 60 * 1000L);
        // Clearing ADManager's info makes the wait loop in the next test's startAndLogin wait for
        // a fresh fetch instead of passing at once.
        field(ADManager.class, "info").set(ADManager.getInstance(), null);
        server.stop();
    }

    @Test
    public void adShowsAfterLoginCountsDownAndATapOpensItsLink() throws Exception {
        startAndLogin();
        View ad = ad();
        TextView label = ad.findViewById(Res.id("com_tencent_ysdk_ad_jumpover"));
        assertEquals("跳过 2", label.getText().toString());
        // Advancing the looper clock by one second runs one countdown tick, which lowers the label
        // from 2 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过 1", label.getText().toString());
        // Tapping the picture removes the overlay and loads the ad's page in the SDK browser
        // window; that URL must carry the game's app id.
        ad.findViewById(Res.id("com_tencent_ysdk_ad_imageView")).performClick();
        assertNull(ad.getParent());
        String page = shadowOf(BrowserWindows.page(game)).getLastLoadedUrl();
        assertTrue(page, page.contains("/ad/page?appid=" + YSDKSystem.getInstance().getQQAppId()));

        // A second login shows the ad again; this time there is no tap, so after 3 seconds the
        // countdown runs out and the overlay removes itself.
        loginQQ();
        ad = ad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ad.getParent());
    }

    @Test
    public void adOutsideItsWindowIsOnlyCached() throws Exception {
        // A window starting an hour from now: the ad info still arrives, but the ad is not due, so
        // the SDK should only cache its picture.
        AdSharePaths.scheduleAd(60 * 60 * 1000L, 2 * 60 * 60 * 1000L);
        startAndLogin();
        // Polls up to 200 rounds (about 10 seconds with the 50 ms sleeps) for the cache event.
        for (int i = 0; i < 200 && !cacheReported(); i++) {
            idle();
        }
        assertTrue(cacheReported());
        // No window may hold the countdown label, which shows that nothing was displayed.
        for (View view : windows().getViews()) {
            assertNull(view.findViewById(Res.id("com_tencent_ysdk_ad_jumpover")));
        }
    }

    private void startAndLogin() throws Exception {
        YSDKApi.init(game);
        UserApi.getInstance().setUserListener(null); // logins reach the SDK's own listeners
        // Waits until ADManager holds the stub's ad info, so that the login that follows finds an
        // ad to show; it gives up after 200 rounds.
        for (int i = 0; i < 200 && field(ADManager.class, "info").get(ADManager.getInstance()) == null; i++) {
            idle();
        }
        loginQQ();
    }

    private void loginQQ() throws InterruptedException {
        QQUserApi.getInstance().login();
        // login() starts the platform login activity for a result; its request is fed back as
        // RESULT_OK with the stub's answer intent.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        QQUserApi.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, QQApp.answer(request.intent));
    }

    /** This server's ad was reported as cached. */
    private boolean cacheReported() {
        for (UserAction.Event event : UserAction.getEvents()) {
            // Matching the image URL prefix counts only an ad from this test's server, not other
            // cache events already in the recorded list.
            if (event.name.equals("YSDK_AD_CACHE_AD") && event.params.get("IMAGE_URL").startsWith(server.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /** The ad's window over the game, once its picture has loaded. */
    private View ad() throws InterruptedException {
        // Each round idles first and then scans every window; the countdown label reading 2 marks
        // the freshly shown ad.
        for (int i = 0; i < 200; i++) {
            idle();
            for (View view : windows().getViews()) {
                TextView label = view.findViewById(Res.id("com_tencent_ysdk_ad_jumpover"));
                if (label != null && label.getText().toString().equals("跳过 2")) {
                    return view;
                }
            }
        }
        throw new AssertionError("no ad");
    }

    private ShadowWindowManagerImpl windows() {
        // The shadow keeps the list of views added to the activity's window manager, which stands
        // in for the screen's windows.
        return (ShadowWindowManagerImpl) shadowOf(game.getWindowManager());
    }

    private static void idle() throws InterruptedException {
        // Runs the main-looper tasks that are due, then sleeps 50 ms so that work on background
        // threads, such as network calls, can progress.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // setAccessible opens private fields; with a null target it reads or writes static ones.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
