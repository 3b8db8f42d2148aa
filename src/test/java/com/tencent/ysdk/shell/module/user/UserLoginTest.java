/*
 * Covers guest login, login from the saved guest row after a restart, and free login handed over
 * by a host app, all against a StubServer. start points the debug HTTP domain at the server, fixes
 * ANDROID_ID, inits the SDK and registers two listeners. The inner listener queues results to
 * inner and the game listener queues them to game. next idles the main looper and polls game, so
 * each test triggers a login and then reads its UserLoginRet. The public event helper finds the
 * newest stat event of a given name and is reused by PlatformLoginTest.
 */
package com.tencent.ysdk.shell.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.module.user.impl.freelogin.FreeLoginInfoActivity;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.stub.StubServer;
import com.tencent.ysdk.stub.UserLoginPaths;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {
    private final BlockingQueue<UserLoginRet> game = new LinkedBlockingQueue<UserLoginRet>();
    private final BlockingQueue<UserLoginRet> inner = new LinkedBlockingQueue<UserLoginRet>();
    /**
     * Only login results are kept; wakeup and relation callbacks are ignored here.
     */
    private final UserListener listener = new UserListener() {
        public void OnLoginNotify(UserLoginRet ret) {
            game.add(ret);
        }

        public void OnWakeupNotify(WakeupRet ret) {
        }

        public void OnRelationNotify(UserRelationRet ret) {
        }
    };
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(true);
        // A fixed ANDROID_ID gives every run the same device value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c4b391");
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        YSDKApi.init(Robolectric.buildActivity(Activity.class).get());
        // The tests expect this inner listener to receive the very same UserLoginRet object the
        // game listener gets.
        UserApi.setUserInnerLoginListener(new UserInnerLoginListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                inner.add(ret);
            }
        });
        UserApi.getInstance().setUserListener(listener);
    }

    @After
    public void stop() {
        server.stop();
    }

    private UserLoginRet next() throws InterruptedException {
        UserLoginRet ret = null;
        // Up to 100 tries of 100 ms, about 10 seconds. Unlike the other helpers this returns null
        // on timeout, so a missing result fails at the first field access.
        for (int i = 0; i < 100 && ret == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ret = game.poll(100, TimeUnit.MILLISECONDS);
        }
        return ret;
    }

    @Test
    public void guestLoginIsSavedHeardByInnerListenersStartsTheTasksAndLogoutClearsIt() throws Exception {
        GuestUserApi.getInstance().login();
        UserLoginRet ret = next();

        assertEquals(0, ret.ret);
        assertEquals(7, ret.platform);
        // Guest open ids start with G, and the pay token must be the one the server recorded for
        // that id in GUEST_PAY_TOKENS.
        assertTrue(ret.open_id.startsWith("G"));
        assertEquals(UserLoginPaths.GUEST_PAY_TOKENS.get(ret.open_id), ret.getPayToken());
        assertEquals(ret.open_id, GuestUserTableModel.readLastUserLoginRet().open_id);
        // poll without a timeout: the inner listener must already hold the result by the time the
        // game has heard it.
        assertSame(ret, inner.poll());
        assertEquals(ret.open_id, UserApi.getInstance().getLoginRecord().open_id);
        assertEquals(ePlatform.Guest, UserApi.getInstance().getLoginPlatform());
        // elapse is the milliseconds since the request, so a value under a minute shows the time
        // was measured from this login.
        assertTrue(event("YSDK_User_Login_Success").elapse < 60000);

        Field tasks = TaskManager.class.getDeclaredField("mTasks");
        tasks.setAccessible(true);
        Map<?, ?> running = (Map<?, ?>) tasks.get(TaskManager.getInstance());
        // mTasks is read through reflection. Up to 500 checks at 20 ms wait for both timed tasks
        // to be registered.
        for (int i = 0; i < 500 && running.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertTrue(running.containsKey("YSDKAutoLogin") && running.containsKey("YSDKDuration"));

        GuestUserApi.getInstance().logout();
        // After logout, the last saved row reads back with an empty pf.
        assertEquals("", GuestUserTableModel.readLastUserLoginRet().pf);
    }

    @Test
    public void aRestartLogsInFromTheSavedRowAndAFailureCarriesTheServersFlagAndMessage() throws Exception {
        GuestUserApi.getInstance().login();
        String openId = next().open_id;
        assertEquals(openId, restartedGuestLogin().open_id);

        // This row holds an open id the server doesn't tie to this device. The restarted login
        // must fail and carry the server's flag, error code and message.
        GuestUserLoginRet foreign = new GuestUserLoginRet();
        foreign.open_id = "Gsomeone-else";
        GuestUserTableModel.saveUserLoginRet(foreign);
        UserLoginRet refused = restartedGuestLogin();

        assertEquals(1, refused.ret);
        assertEquals(100105, refused.flag);
        assertEquals(1002, refused.errorCode);
        assertEquals("openid does not belong to this device", refused.msg);
    }

    /** The latest stat event of that name (milliseconds since the request in elapse). */
    public static UserAction.Event event(String name) throws InterruptedException {
        // Scans newest first so that a repeated name returns its latest event. It makes up to 500
        // passes at 20 ms and then returns null.
        for (int i = 0; i < 500; i++) {
            List<UserAction.Event> events = UserAction.getEvents();
            for (int j = events.size() - 1; j >= 0; j--) {
                if (events.get(j).name.equals(name)) {
                    return events.get(j);
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private UserLoginRet restartedGuestLogin() throws InterruptedException {
        // A fresh GuestUserModule plays a new launch: after init it logs in with nothing but the
        // saved row to go on.
        GuestUserModule restarted = new GuestUserModule();
        restarted.init();
        restarted.setUserListener(listener);
        restarted.login();
        return next();
    }

    @Test
    public void freeLoginFromTheHostAppIsRelabelledAndAForgedTokenIsRefused() throws Exception {
        String token = UserLoginPaths.issueCloudToken("cloud-7");
        // loginPlatform in this info is later asserted to come back relabelled as
        // ePlatform.WX.val() on the result.
        JSONObject info = new JSONObject().put("cloudUserID", "cloud-7").put("cloudToken", token).put("loginPlatform", "2");
        // The login info JSON is URL-encoded into the loginInfo query of a ysdkfreelogin link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ysdkfreelogin://login?loginInfo=" + Uri.encode(info.toString())));
        FreeLoginInfoActivity activity = Robolectric.buildActivity(FreeLoginInfoActivity.class, intent).create().get();
        // create alone runs the activity far enough to read the link and set its result code.
        assertEquals(FreeLoginInfoActivity.RES_CODE_GET_LOGIN_INFO_SUCC, shadowOf(activity).getResultCode());

        FreeLoginUserApiImpl api = FreeLoginUserApiImpl.getInstance();
        // The platform is taken from the info the activity stored, not given by the test.
        api.login(api.getLoginPlatformFormInfo());
        UserLoginRet ret = next();
        assertEquals(0, ret.ret);
        assertEquals(ePlatform.WX.val(), ret.platform);
        assertEquals("cloud-7", ret.open_id);
        assertSame(ret, inner.poll());
        assertEquals(token, UserApi.getInstance().getLoginRecord().getAccessToken());
        // the timed re-login stays with the cloud user: no saved WeChat row is asked for
        UserApi.getInstance().autoLogin();
        shadowOf(Looper.getMainLooper()).idle();
        // A timed autoLogin must deliver nothing to the game within 500 ms and must leave the same
        // record object in place.
        assertNull(game.poll(500, TimeUnit.MILLISECONDS));
        assertSame(ret, UserApi.getInstance().getLoginRecord());
        UserAction.Event reported = event("YSDK_User_Login_LocalLogin_FREELOGIN");
        // The local-login stat event must carry login_type 8 and an elapse under a minute.
        assertEquals("8", reported.params.get("login_type"));
        assertTrue(reported.elapse < 60000);

        // Only the token is replaced by a forged one. Logging in as QQ must then fail with the
        // server's refusal message.
        api.setLoginInfo(info.put("cloudToken", "forged").toString());
        api.login(ePlatform.QQ);
        assertEquals("cloud token not issued for this user", next().msg);

        // a link without login info leaves no offer id
        Robolectric.buildActivity(FreeLoginInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ysdkfreelogin://login"))).create();
        assertEquals("", api.getOfferId());

        // A VIEW intent with no data at all must end in RES_CODE_GET_LOGIN_INFO_FAILED, unlike the
        // link without info just above.
        activity = Robolectric.buildActivity(FreeLoginInfoActivity.class, new Intent(Intent.ACTION_VIEW)).create().get();
        assertEquals(FreeLoginInfoActivity.RES_CODE_GET_LOGIN_INFO_FAILED, shadowOf(activity).getResultCode());
    }
}
