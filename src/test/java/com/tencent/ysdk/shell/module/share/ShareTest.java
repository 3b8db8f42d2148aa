/*
 * Exercises the share module under Robolectric: the share panel, WeChat and QQ shares, screenshot
 * capture, saving pictures and the share switch. start clears the singletons, points the debug
 * HTTP domain at a fresh StubServer, installs WXApp and QQApp accounts, inits the SDK on a game
 * activity and registers one ShareCallBack. That callback turns every result into a "kind
 * shareType retCode" string in results. Each test triggers a share and answers the started
 * activity or activity-for-result by hand. It reads outcomes through panel, nextStarted,
 * nextForResult and next, each of which idles the main looper between tries.
 */
package com.tencent.ysdk.shell.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXApp;
import com.tencent.tauth.QQApp;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.share.impl.ShareModule;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;
import com.tencent.ysdk.shell.module.share.impl.SharePanelView;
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

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Filled by the callback on whatever thread reports and drained by next; a blocking queue lets
     * the test wait with a timeout.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    private StubServer server;
    private Activity game;

    @Before
    public void start() throws Exception {
        // Each of these classes keeps a static field named instance. Nulling them before init
        // keeps one test's singletons out of the next.
        for (Class<?> c : new Class<?>[]{ModuleManager.class, ShareApi.class, UserApi.class, WXUserApi.class,
                QQUserApi.class}) {
            field(c, "instance").set(null, null);
        }
        server = StubServer.start(true);
        // Written before YSDKApi.init below, so the SDK already has this test's server URL when it
        // starts up.
        app.getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE).edit()
                .putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        WXApp.install("alice");
        // The link-share test sets -2 here instead and expects a cancel.
        WXApp.chooseForShares(0);
        QQApp.install(PlatformLoginPaths.QQ, "bob");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKApi.init(game);
        // Drains the activities started during init, so that getNextStartedActivity later returns
        // only what a test triggered.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the tests start counts
        }
        picture.eraseColor(Color.RED);
        ShareApi.getInstance().regShareCallBack(new ShareCallBack() {
            public void onSuccess(ShareRet ret) {
                results.add("success " + ret.shareType + " " + ret.retCode);
            }

            public void onError(ShareRet ret) {
                results.add("error " + ret.shareType + " " + ret.retCode);
            }

            public void onCancel(ShareRet ret) {
                results.add("cancel " + ret.shareType + " " + ret.retCode);
            }
        });
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void panelSharesThePictureToAWeChatFriend() throws Exception {
        ShareApi.getInstance().share(picture, "title", "desc", "ext");
        SharePanelView panel = panel();
        // A share started by the game hides the board entry, whereas the screenshot path below
        // shows it.
        assertEquals(View.GONE, panel.findViewById(Res.id("com_tencent_ysdk_bbs")).getVisibility());
        panel.findViewById(Res.id("com_tencent_ysdk_wx")).performClick();
        // Clicking a platform button must remove the panel from its window.
        assertNull(panel.getParent());
        // Feeding the started intent to YSDKWXEntryActivity plays the return from WeChat that
        // delivers the share result.
        Robolectric.buildActivity(YSDKWXEntryActivity.class, nextStarted()).setup();
        assertEquals("success WXFriend 0", next());
        SendMessageToWX.Req sent = WXApp.getSentShares().get(WXApp.getSentShares().size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        // The image reaches WeChat as a file path whose file must be non-empty. The newest
        // AdSharePaths upload must name the same share type.
        assertTrue(new File(((WXImageObject) sent.message.mediaObject).imagePath).length() > 0);
        assertEquals("WXFriend", AdSharePaths.UPLOADS.get(AdSharePaths.UPLOADS.size() - 1).get("shareType"));
    }

    @Test
    public void qqShareHearsSuccessAndACancelledOneHearsCancel() throws Exception {
        ShareApi.getInstance().shareToQQFriend(picture, "title", "desc", "ext");
        ShadowActivity.IntentForResult request = nextForResult();
        // QQApp.answer builds the result intent for this request. Passing it to ModuleManager with
        // the original request code is how the success reaches the share callback.
        ModuleManager.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, QQApp.answer(request.intent));
        assertEquals("success QQFriend 0", next());

        ShareApi.getInstance().shareToQZone(picture, "title", "desc", "ext");
        request = nextForResult();
        // RESULT_CANCELED with no data must come back as a QZone cancel carrying
        // ERR_QQ_ERR_USER_CANCEL.
        ModuleManager.getInstance().onActivityResult(request.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("cancel QZone " + ShareRet.ERR_QQ_ERR_USER_CANCEL, next());
    }

    @Test
    public void linkShareToTheWeChatTimelineCancelledAndWithoutWeChatAnError() throws Exception {
        // With -2, WXApp answers this share as cancelled, as the assertion below expects.
        WXApp.chooseForShares(-2);
        String logo = "https://ysdkwebs.qq.com/iconshare/query_icon_logo/?appid=1";
        ShareApi.getInstance().shareURLToWXTimeline(logo, "https://game.example/event", "title", "desc", "ext");
        Intent answer = nextStarted();
        Robolectric.buildActivity(YSDKWXEntryActivity.class, answer).setup();
        assertEquals("cancel WXTimeLineURL " + ShareRet.ERR_WX_ERR_USER_CANCEL, next());

        // With WeChat uninstalled, no activity is answered and the error result must arrive on its
        // own with ERR_WX_ERR_SENT_FAILED.
        WXApp.install(null);
        ShareApi.getInstance().shareURLToWXTimeline(logo, "https://game.example/event", "title", "desc", "ext");
        assertEquals("error WXTimeLineURL " + ShareRet.ERR_WX_ERR_SENT_FAILED, next());
    }

    @Test
    public void screenshotOpensThePanelWithTheBoard() throws Exception {
        ShareApi.getInstance().setScreenCapturer(new IScreenImageCapturer() {
            public Bitmap captureImage() {
                return picture;
            }
        });
        // captureImage returns the red picture. The panel it opens must show the board entry.
        ShareApi.getInstance().captureScreen();
        SharePanelView panel = panel();
        assertEquals(View.VISIBLE, panel.findViewById(Res.id("com_tencent_ysdk_bbs")).getVisibility());
    }

    @Test
    public void savedPicturesAreNamedByTimeAndAFailedDownloadLeavesNoFile() throws Exception {
        ShareModule module = (ShareModule) ModuleManager.getInstance().getModuleByName("share");
        // The saved file name must match game followed by 14 digits and .png.
        assertTrue(module.saveToSD(picture).getName().matches("game\\d{14}\\.png"));
        // The String overload is reached through reflection. Its failure surfaces as
        // InvocationTargetException, which is swallowed because only the leftover file matters.
        Method download = ShareModule.class.getDeclaredMethod("saveToSD", String.class);
        download.setAccessible(true);
        String missing = "https://ysdkwebs.qq.com/iconshare/img/missing.png";
        try {
            download.invoke(module, missing);
        } catch (java.lang.reflect.InvocationTargetException expected) {
            // the download fails
        }
        // The download's cache file would be named by the MD5 of the URL in the app cache
        // directory, and none may remain after the failure.
        assertFalse(new File(app.getCacheDir(), MD5.toMD5(missing)).exists());
    }

    @Test
    public void withTheShareSwitchOffACapturerIsIgnored() throws Exception {
        // sProperties is Config's static Properties. The switch is set only for this test and
        // removed in finally so later tests see the default.
        Properties properties = (Properties) field(Config.class, "sProperties").get(null);
        // a game whose ysdkconf.ini turns sharing off
        properties.setProperty("YSDK_SHARE_SWITCH", "false");
        try {
            // Resetting both singletons means the next getInstance calls run while the switch is
            // off. The test passes if setScreenCapturer(null) then throws nothing.
            field(ModuleManager.class, "instance").set(null, null);
            field(ShareApi.class, "instance").set(null, null);
            ShareApi.getInstance().setScreenCapturer(null);
        } finally {
            properties.remove("YSDK_SHARE_SWITCH");
        }
    }

    private SharePanelView panel() throws InterruptedException {
        // The panel is added through the game activity's window manager, so the shadow's view list
        // is searched after each looper idle: 200 tries at 50 ms give about 10 seconds.
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(game.getWindowManager());
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (View view : windows.getViews()) {
                if (view instanceof SharePanelView) {
                    return (SharePanelView) view;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no share panel");
    }

    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // WeChat launches are read from the application's started list, while QQ requests are
            // read from the game activity's for-result list in nextForResult.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("WeChat was not asked");
    }

    private ShadowActivity.IntentForResult nextForResult() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
            if (request != null) {
                return request;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("QQ was not asked");
    }

    private String next() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each try idles the main looper first so posted callbacks run, then waits up to 50 ms
            // on the queue.
            String result = results.poll(50, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no share result");
    }

    /**
     * getDeclaredField only finds fields declared on c itself, not those inherited from a
     * superclass.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
