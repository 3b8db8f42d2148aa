/*
 * Robolectric tests of real-name registration. Each test starts a stub server, initializes the
 * SDK, logs in a fresh guest and asks for the register page. It then builds the
 * RegisterRealNameActivity from the intent the game activity recorded. The login result and the
 * registration results land in the same heard queue, so openPage takes the login out before any
 * registration result is read. The first test walks the agreement dialog, the empty-form toast, a
 * number the stub rejects, and a valid number stored under the guest's open id and later reported
 * as certified. The second presses back while the form is being sent.
 */
package com.tencent.ysdk.shell.module.realName;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.realName.impl.RegisterRealNameActivity;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.stub.RealNamePaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    /**
     * Filled by both listeners, possibly off the main thread; next() polls it.
     */
    private final BlockingQueue<BaseRet> heard = new LinkedBlockingQueue<BaseRet>();
    private final RealNameInnerListener listener = new RealNameInnerListener() {
        public void OnRegisterRealNameNotify(BaseRet ret) {
            heard.add(ret);
        }
    };
    private StubServer server;
    private Activity game;

    @After
    public void stop() {
        RealNamePaths.REGISTERED.clear();
        server.stop();
    }

    private UserLoginRet login;

    /** The game logs in as a guest and opens the registration screen for that account. */
    private RegisterRealNameActivity openPage() throws Exception {
        // The server starts here rather than in a Before method, so stop() relies on every test
        // calling openPage first.
        server = StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00d2a7c4b391");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Written before YSDKApi.init so the SDK's requests go to the stub server.
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        YSDKApi.init(game);
        // a new guest on this device (earlier tests may have left another device's guest)
        GuestUserTableModel.deleteAll();
        // Logging out as well makes the login below create and sign in a new guest.
        GuestUserApi.getInstance().logout();
        UserApi.getInstance().setUserListener(new UserListener() {
            public void OnLoginNotify(UserLoginRet ret) {
                heard.add(ret);
            }

            public void OnWakeupNotify(WakeupRet ret) {
            }

            public void OnRelationNotify(UserRelationRet ret) {
            }
        });
        GuestUserApi.getInstance().login();
        // The first item heard is the login result; the cast is needed because the queue holds
        // BaseRet.
        login = (UserLoginRet) next();
        // showRegisterPage starts an activity from the game, which Robolectric records rather than
        // runs. After idling, the page is built from that recorded intent.
        RealNameApi.getInstance().showRegisterPage(ePlatform.Guest, login.open_id, login.getPayToken(), "玩家", listener);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(RegisterRealNameActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private BaseRet next() throws InterruptedException {
        BaseRet ret = null;
        // Up to 100 rounds of 100 ms (about 10 s); returns null on timeout.
        for (int i = 0; i < 100 && ret == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ret = heard.poll(100, TimeUnit.MILLISECONDS);
        }
        return ret;
    }

    /** Commits the form and waits for the result dialog. */
    private static Dialog commit(Activity page) throws InterruptedException {
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_commit")).performClick();
        // Waits until the latest dialog is showing and is the result dialog, recognized by its
        // confirm button, which a progress dialog shown while sending lacks.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm")) != null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A name, the first ID type, the given ID number and the agreement ticked. */
    private static void fill(Activity page, String idNumber) {
        ((EditText) page.findViewById(Res.id("com_tencent_ysdk_real_name_act_name"))).setText("张三");
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_type")).performClick();
        // Picks the first entry of the identity-type list dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) page.findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num"))).setText(idNumber);
        ((CheckBox) page.findViewById(Res.id("com_tencent_ysdk_real_name_agreement_check_box"))).setChecked(true);
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void theFormRefusesEmptyFieldsTheServerABadIdAndAValidEntryIsRegisteredAndReported() throws Exception {
        RegisterRealNameActivity page = openPage();
        // The agreement dialog opens and is closed before the empty form is committed.
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_agreement")).performClick();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(Res.id("com_tencent_ysdk_real_name_webview_dialog_close")).performClick();
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_commit")).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

        fill(page, "110101199003078030");
        Dialog result = commit(page);
        // The stub answers this number with a format error, and confirming it must not reach the
        // listener.
        assertEquals("证件号码格式错误", text(result, "com_tencent_ysdk_real_name_dialog_tips_des"));
        result.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm")).performClick();
        // poll without waiting: a rejected entry reports nothing.
        assertNull(heard.poll());

        ((EditText) page.findViewById(Res.id("com_tencent_ysdk_real_name_act_identity_num"))).setText("11010119900307803X");
        result = commit(page);
        assertEquals("实名登记成功", text(result, "com_tencent_ysdk_real_name_dialog_tips"));
        result.findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm")).performClick();
        // Confirming the success dialog reports ret 0 and finishes the page.
        assertEquals(0, next().ret);
        assertTrue(page.isFinishing());
        // The stub records the registered number under the guest's open id.
        assertEquals("11010119900307803X", RealNamePaths.REGISTERED.get(login.open_id));

        final BlockingQueue<Boolean> certified = new LinkedBlockingQueue<Boolean>();
        // A later certification query sees the registration; the poll waits up to 10 s.
        AntiAddictionApi.getInstance().queryCertification(new QueryCertificationCallback() {
            public void onResult(int ret, boolean isCertified, String msg) {
                certified.add(ret == 0 && isCertified);
            }
        });
        assertTrue(certified.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void backWhileTheFormIsSentLeavesTheScreenWithFlag3101AndTheAnswerShowsNoDialog() throws Exception {
        RegisterRealNameActivity page = openPage();
        fill(page, "11010119900307803X");
        page.findViewById(Res.id("com_tencent_ysdk_real_name_act_commit")).performClick();
        // Back is sent both as a key press and through onBackPressed while the commit is still in
        // flight.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.onBackPressed();
        BaseRet ret = next();
        assertEquals(1, ret.ret);
        assertEquals(3101, ret.flag);
        // the answer only takes the progress away
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Once the server's answer arrives, the latest dialog has no confirm button, so no result
        // dialog followed.
        assertNull(ShadowDialog.getLatestDialog().findViewById(Res.id("com_tencent_ysdk_real_name_dialog_confirm")));
    }
}
