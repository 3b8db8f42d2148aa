/*
 * Drives QQ and WeChat login, QR login, wakeup, user info and the config self-check from
 * ExampleGameActivity, with the WXApp and QQApp accounts and a StubServer. start resets the user
 * singletons and both DB helpers, connects WXApp to the server's WeChat path, installs both apps,
 * sets up the host activity and queues every listener callback into answers. Tests start a login,
 * then feed back the activity the SDK started: loginWX runs YSDKWXEntryActivity on it, and loginQQ
 * hands QQApp's answer to onActivityResult. next(type) idles the main looper until an answer
 * arrives and casts it, so an answer of the wrong kind fails with ClassCastException.
 */
package com.tencent.ysdk.shell.module.user.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.openapi.WXApp;
import com.tencent.tauth.QQApp;
import com.tencent.ysdk.example.ExampleGameActivity;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;
import com.tencent.ysdk.module.user.impl.wx.qrcode.WXQRCodeActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserLoginTest;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserDBHelper;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserDBHelper;
import com.tencent.ysdk.shell.module.user.impl.wx.db.WXUserTableModel;
import com.tencent.ysdk.stub.PlatformLoginPaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** QQ and WeChat login from the game's calls, against the stand-in apps and server. */
@RunWith(RobolectricTestRunner.class)
public class PlatformLoginTest {
    /**
     * Login, wakeup and relation results share one queue, in the order they arrive.
     */
    private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<ExampleGameActivity> host;
    private Activity game;

    @Before
    public void start() throws Exception {
        // Unlike in ShareTest, the WeChat and QQ DB helpers are reset too, since these tests read
        // their tables.
        for (Class<?> c : new Class<?>[]{ModuleManager.class, UserApi.class, WXUserApi.class, QQUserApi.class,
                WXUserDBHelper.class, QQUserDBHelper.class}) {
            field(c, "instance").set(null, null);
        }
        server = StubServer.start();
        app.getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE).edit()
                .putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        WXApp.connect(PlatformLoginPaths.WECHAT);
        WXApp.install("alice");
        QQApp.install(PlatformLoginPaths.QQ, "bob");
        host = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = host.get();
        UserApi.getInstance().setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                answers.add(ret);
            }

            public void OnWakeupNotify(WakeupRet ret) {
                answers.add(ret);
            }

            public void OnRelationNotify(UserRelationRet ret) {
                answers.add(ret);
            }
        });
        // Drains activities started while the host came up, so that nextStarted sees only what a
        // test triggers.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what the tests start counts
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void wxLoginByAppIsSaved() throws Exception {
        UserLoginRet ret = loginWX();
        assertEquals(0, ret.ret);
        assertEquals(2, ret.platform);
        assertEquals("alice", ret.nick_name);
        assertEquals(ret.getAccessToken(), WXUserTableModel.readLastUserLoginRet().access_token);
        // The raw column must not contain the token the game received, while readLastUserLoginRet
        // above must still return that plain token.
        Cursor stored = WXUserDBHelper.getInstance().getReadableDatabase().rawQuery("SELECT access_token FROM wx_user_info", null);
        assertTrue(stored.moveToLast());
        assertFalse(stored.getString(0).contains(ret.getAccessToken()));
        stored.close();
    }

    @Test
    public void autoLoginRefreshesTheWXRecord() throws Exception {
        String first = loginWX().getAccessToken();
        UserApi.getInstance().autoLogin();
        UserLoginRet ret = next(UserLoginRet.class);
        assertEquals(0, ret.ret);
        // The refresh must hand out a new access token and save it as the latest row.
        assertNotEquals(first, ret.getAccessToken());
        assertEquals(ret.getAccessToken(), WXUserTableModel.readLastUserLoginRet().access_token);
    }

    @Test
    public void wxQRLoginWithoutTheApp() throws Exception {
        WXApp.install(null);
        WXUserApi.getInstance().login();
        WXQRCodeActivity qr = Robolectric.buildActivity(WXQRCodeActivity.class, nextStarted()).setup().get();
        // Retries scanQRCode until it returns true, idling the looper and sleeping 50 ms after
        // each miss, up to 200 times.
        for (int i = 0; i < 200 && !WXApp.scanQRCode("carol"); i++) {
            idle();
        }
        UserLoginRet ret = next(UserLoginRet.class);
        assertEquals(0, ret.ret);
        assertEquals("carol", ret.nick_name);
        // A completed QR login must also finish the QR activity.
        assertTrue(qr.isFinishing());
    }

    @Test
    public void cancelledQRLoginFails() throws Exception {
        WXApp.install(null);
        WXUserApi.getInstance().login();
        // Backing out of the QR screen must give ret 1, with WeChat's cancel code as errorCode.
        Robolectric.buildActivity(WXQRCodeActivity.class, nextStarted()).setup().get().onBackPressed();
        UserLoginRet ret = next(UserLoginRet.class);
        assertEquals(1, ret.ret);
        assertEquals(OAuthErrCode.WechatAuth_Err_Cancel.getCode(), ret.errorCode);
    }

    @Test
    public void oneWakeupPerLaunchFromWeChat() throws Exception {
        // The WeChat launch reaches YSDKWXEntryActivity first. The intent that activity starts is
        // then delivered to the host as a new intent.
        WXApp.launchGame(app, YSDKSystem.getInstance().getWXAppId(), "level=3");
        Robolectric.buildActivity(YSDKWXEntryActivity.class, nextStarted()).setup();
        host.newIntent(nextStarted());
        WakeupRet ret = next(WakeupRet.class);
        assertEquals(2, ret.platform);
        assertEquals("level=3", ret.messageExt);
        // After one more idle the queue must be empty, so the wakeup is heard once rather than
        // once per activity.
        idle();
        assertNull(answers.poll());
    }

    @Test
    public void qqLoginIsSavedAndReported() throws Exception {
        UserLoginRet ret = loginQQ();
        assertEquals(0, ret.ret);
        assertEquals(1, ret.platform);
        assertEquals("bob", ret.nick_name);
        assertEquals(ret.getPayToken(), QQUserTableModel.readLastUserLoginRet().pay_token);
        // event is UserLoginTest's shared helper; the success event must name the platform qq.
        assertEquals("qq", UserLoginTest.event("YSDK_User_Login_Success").params.get("loginPlatform"));
    }

    @Test
    public void forgedWXCodeIsRefusedAndReported() throws Exception {
        // A hand-built onResp intent carries a code the server never issued. It must fail with
        // 2001, and the failure event must report platform wx and that code.
        DynamicInnerApi.handleIntent(new Intent().putExtra("wx_callback", "onResp").putExtra("wx_errCode", 0)
                .putExtra("wx_code", "c0ffee"));
        UserLoginRet ret = next(UserLoginRet.class);
        assertEquals(1, ret.ret);
        assertEquals(2001, ret.errorCode);
        Map<String, String> reported = UserLoginTest.event("YSDK_User_Login_Fail").params;
        assertEquals("wx", reported.get("loginPlatform"));
        assertEquals("2001", reported.get("loginResponseErrorCode"));
    }

    @Test
    public void userInfoForBothPlatforms() throws Exception {
        loginWX();
        WXUserApi.getInstance().queryUserInfo(null);
        UserRelationRet wx = next(UserRelationRet.class);
        assertEquals("alice", wx.persons.get(0).nickName);
        // The WeChat user info must also be written to wx_user_info, checked here by its city
        // column.
        Cursor saved = WXUserDBHelper.getInstance().getReadableDatabase().rawQuery("SELECT city FROM wx_user_info", null);
        assertTrue(saved.moveToFirst());
        assertEquals(wx.persons.get(0).city, saved.getString(0));
        saved.close();
        loginQQ();
        QQUserApi.getInstance().queryUserInfo(null);
        assertEquals("bob", next(UserRelationRet.class).persons.get(0).nickName);
    }

    @Test
    public void devSelfCheckReadsTheWeChatEntry() throws Exception {
        String error = "YSDK配置自检发现配置错误,请结合日志进一步分析 \nYSDK Error: "
                + "wx appid in ysdkconf.ini must be the same as configed in WXEntryActivity, data android:scheme";
        assertFalse(ShadowToast.showedToast(error));
        // Swapping the cached WeChat app id makes it differ from the WeChat entry's scheme. The
        // next checkModuleConfig must then show this exact toast, which was absent before.
        field(YSDKSystem.class, "mWXAppId").set(YSDKSystem.getInstance(), "wxother");
        ModuleManager.getInstance().checkModuleConfig();
        assertTrue(ShadowToast.showedToast(error));
    }

    private UserLoginRet loginWX() throws Exception {
        WXUserApi.getInstance().login();
        Robolectric.buildActivity(YSDKWXEntryActivity.class, nextStarted()).setup();
        return next(UserLoginRet.class);
    }

    private UserLoginRet loginQQ() throws Exception {
        QQUserApi.getInstance().login();
        // Read without polling, so the QQ request must already be started by the time login
        // returns.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        QQUserApi.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, QQApp.answer(request.intent));
        return next(UserLoginRet.class);
    }

    private Intent nextStarted() {
        // Unlike ShareTest's version this doesn't wait; it returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return type.cast(answer);
            }
        }
        throw new AssertionError("no answer");
    }

    /**
     * One looper idle plus a 50 ms pause, for loops that poll a condition outside the answer
     * queue.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /**
     * getDeclaredField only finds fields declared on c itself, and setAccessible lets non-public
     * ones be read and set.
     */
    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
