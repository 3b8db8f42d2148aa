/*
 * Tests anti-addiction handling under Robolectric, with a stub server that decides for each openid
 * whether real-name rules apply and which ID is registered. Setup points the SDK at the server,
 * fixes the device id and starts from a fresh guest. It also routes login results and
 * anti-addiction instructions into one queue, heard, which the tests read in arrival order through
 * next(). The anti-addiction switch in the config properties is turned on for each test; teardown
 * turns it off and clears the stub's per-openid tables. The tests cover an instruction that
 * arrives with a login, play time that counts only in the foreground, and the register window's
 * visitor and close buttons.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.os.SystemClock;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.stub.RealNamePaths;
import com.tencent.ysdk.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * One queue is shared by the login, instruction and window-close listeners, so tests can check
     * the order of their callbacks; the listeners fill it from other threads, hence a blocking
     * queue.
     */
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<Object>();
    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        // A fixed ANDROID_ID gives the guest account the same device identity on every run.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c4b391");
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        YSDKApi.init(Robolectric.buildActivity(Activity.class).setup().get());
        // a new guest on this device (earlier tests may have left another device's guest)
        GuestUserTableModel.deleteAll();
        // Logging out drops any current guest session, so the next login starts a new one for this
        // device.
        GuestUserApi.getInstance().logout();
        // Only login results are recorded; wakeup and relation notifications are ignored.
        UserApi.getInstance().setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                heard.add(ret);
            }

            public void OnWakeupNotify(WakeupRet ret) {
            }

            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
        AntiAddictionApi.getInstance().setAntiAddictListener(new AntiAddictListener() {
            public void onInstructionNotify(AntiAddictRet ret) {
                heard.add(ret);
            }
        });
        // The switch is turned on after init and listener setup, so only the logins made by the
        // tests run under it.
        setSwitch(true);
    }

    @After
    public void stop() throws Exception {
        setSwitch(false);
        // Clearing the stub's tables keeps openids marked by one test from changing how the next
        // test's logins are answered.
        RealNamePaths.REGISTERED.clear();
        RealNamePaths.NEED_RULES.clear();
        server.stop();
    }

    /** The game's ysdkconf.ini turns anti-addiction on; the shipped one leaves it off. */
    private static void setSwitch(boolean on) throws Exception {
        Config.readConfig("YSDK_URL", "");
        Field field = Config.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        // Editing the Properties object that Config holds changes what later Config reads return,
        // without touching any file.
        Properties properties = (Properties) field.get(null);
        if (on) {
            properties.setProperty("YSDK_ANTIADDICTION_SWITCH", "1");
        } else {
            properties.remove("YSDK_ANTIADDICTION_SWITCH");
        }
    }

    /**
     * Each round runs due main-looper tasks and then waits up to 100 ms for a callback; after 100
     * rounds it returns null, and the caller's cast or assertion then fails.
     */
    private Object next() throws InterruptedException {
        Object item = null;
        for (int i = 0; i < 100 && item == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            item = heard.poll(100, TimeUnit.MILLISECONDS);
        }
        return item;
    }

    /** The login and the window's close come from two threads, in either order. */
    private UserLoginRet loginAndWindowClose() throws InterruptedException {
        Object first = next();
        Object second = next();
        // The marker string may be either item; the other must be the login result, and the cast
        // fails the test if it is not.
        assertTrue("window closed".equals(first) || "window closed".equals(second));
        return (UserLoginRet) ("window closed".equals(first) ? second : first);
    }

    /** Idles until a new register window shows. */
    private static Dialog window(Dialog before) throws InterruptedException {
        // The previous dialog, or none at all, does not count as new; the loop polls up to 100
        // times at 100 ms and then returns the latest dialog, which may still be the old one.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == before || ShadowDialog.getLatestDialog() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A first login (no rules yet) gives the guest's openid, which is then configured to need them. */
    private String configuredGuest() throws Exception {
        GuestUserApi.getInstance().login();
        // No openid is configured for rules yet, so this first login's only callback is its
        // result.
        String openId = ((UserLoginRet) next()).open_id;
        // Marks the openid so the stub applies real-name rules to its later logins.
        RealNamePaths.NEED_RULES.add(openId);
        return openId;
    }

    @Test
    public void anInstructionInTheLoginAnswerReachesTheGameAndTheLoginCompletes() throws Exception {
        String openId = configuredGuest();
        // A registered ID for this openid makes the stub answer the next login with a type-1
        // instruction, and that instruction reaches the queue before the login result.
        RealNamePaths.REGISTERED.put(openId, "11010119900307803X");
        GuestUserApi.getInstance().login();

        AntiAddictRet instruction = (AntiAddictRet) next();
        assertEquals(1, instruction.type);
        assertEquals("已满18周岁，请合理安排游戏时间", instruction.msg);
        UserLoginRet login = (UserLoginRet) next();
        assertEquals(0, login.ret);
        assertEquals(openId, login.open_id);
        // A registered account is not in visitor state.
        assertFalse(AntiAddictionApi.getInstance().isVisitorState());

        // With the switch off, checkAntiAddictionLoginRules returns false even for a judge answer
        // with ret 0 and a type-1 instruction.
        setSwitch(false);
        JSONObject judge = new JSONObject("{\"ret\":0,\"instructions\":[{\"type\":1}]}");
        assertFalse(AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(judge, null, null, false));
    }

    @Test
    public void theDurationGrowsOnlyInTheForegroundAndAnExecutedInstructionIsReported() throws Exception {
        AntiAddictionApi api = AntiAddictionApi.getInstance();
        // Worked timing: 5 s in the foreground count, the 60 s in the background do not, and the 2
        // s after resuming count; the game then ends.
        assertTrue(api.setGameStart());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        api.setGameBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        api.resetGameStartFromBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        assertTrue(api.setGameEnd());
        // Resuming after setGameEnd does not restart the clock, so the final 30 s are not added:
        // the total is 5 + 2 = 7.
        api.resetGameStartFromBackground();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        assertEquals(7, api.getGameDuration());

        AntiAddictRet ret = new AntiAddictRet();
        ret.type = 1;
        // The wait time passed in is reported on the last recorded event as the string "30".
        api.reportExecuteInstruction(ret, 30);
        UserAction.Event event = UserAction.getEvents().get(UserAction.getEvents().size() - 1);
        assertEquals("YSDK_AntiAddiction_ExecuteInstruction", event.name);
        assertEquals("30", event.params.get("shouldWaitTime"));

        setSwitch(false);
        // With the switch off, getGameDuration returns -1 instead of a count.
        assertEquals(-1, api.getGameDuration());
    }

    @Test
    public void anUnregisteredAccountChoosesToPlayAsAVisitorOrLeaves() throws Exception {
        configuredGuest();
        // The window's close adds a marker string to the same queue, so its order relative to the
        // login result can be checked.
        AntiAddictionApi.getInstance().setRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
            public void onWindowClose() {
                heard.add("window closed");
            }
        });
        GuestUserApi.getInstance().login();
        Dialog window = window(null);
        assertTrue(window.isShowing());

        // The visitor button first delivers an instruction carrying the visitor's remaining play
        // time, and then both the login result and the window close.
        window.findViewById(Res.id("com_tencent_ysdk_anti_addiction_dialog_visitor")).performClick();
        assertEquals("游客今日还可游戏60分钟", ((AntiAddictRet) next()).msg);
        UserLoginRet login = loginAndWindowClose();
        assertEquals("visitor login", login.msg);
        assertEquals(0, login.ret);
        assertTrue(AntiAddictionApi.getInstance().isVisitorState());
        assertFalse(window.isShowing());

        // A second login shows a new register window; closing it without a choice still completes
        // the login, with flag 3103 on the result.
        GuestUserApi.getInstance().login();
        window(window).findViewById(Res.id("com_tencent_ysdk_anti_addiction_dialog_close")).performClick();
        assertEquals(3103, loginAndWindowClose().flag);
    }
}
