/*
 * Robolectric tests of the pay module against a local stub server, with a test switch on the pay
 * entry deciding whether a payment counts as paid. Before each test, the server starts, the SDK's
 * debug domain is pointed at it, the SDK is initialized with a bare activity and the pay module is
 * fetched. Tests that need a login sign in as a guest. Every result goes through one listener into
 * a queue that accepts only calls made on the main thread. The tests cover recharge without login,
 * the unpaid and paid answers, every buy-goods form and the product id, pay closed by the login
 * scene's pay_data, after-pay failure messages, and the sandbox pipe. After each test, the paid
 * switch, the stub's closed-pay table and the pay enable flag are reset.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.midas.api.APMidasPayEntry;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.icon.impl.floatingviews.FloatMenu;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;
import com.tencent.ysdk.shell.module.pay.PayApi;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.UserModule;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserApi;
import com.tencent.ysdk.stub.PayPaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {
    private static final String OFFER = "1000000001";
    private static final byte[] SIGN = "game-sign".getBytes();
    /** Only results heard on the UI thread count. */
    private final BlockingQueue<PayRet> results = new LinkedBlockingQueue<PayRet>();
    private final PayListener listener = new PayListener() {
        public void OnPayNotify(PayRet ret) {
            // A result delivered off the main looper is dropped, so next() would time out and the
            // test would fail.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                results.add(ret);
            }
        }
    };
    private StubServer server;
    private PayModule pay;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9c4e7a01d2b3f586");
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        YSDKApi.init(Robolectric.buildActivity(Activity.class).get());
        pay = (PayModule) ModuleManager.getInstance().getModuleByName("pay");
        // No user listener is set, so login results are read back through getLoginRecord.
        UserApi.getInstance().setUserListener(null);
    }

    @After
    public void stop() {
        APMidasPayEntry.setPaidForTest(false);
        PayPaths.PAY_CLOSED.clear();
        pay.setPayEnable(true, null);
        server.stop();
    }

    /** Logs in as guest. */
    private String loginAsGuest() throws Exception {
        UserLoginRet before = UserApi.getInstance().getLoginRecord();
        GuestUserApi.getInstance().login();
        // Waits up to 200 rounds of 50 ms until the login record is a new object with ret 0.
        // Comparing by identity catches a repeat login whose earlier record was already
        // successful.
        for (int i = 0; i < 200 && (UserApi.getInstance().getLoginRecord() == before
                || UserApi.getInstance().getLoginRecord().ret != 0); i++) {
            idle();
        }
        // The guest's open_id is returned so tests can key per-user stub data, such as PAY_CLOSED,
        // by it.
        return UserApi.getInstance().getLoginRecord().open_id;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /**
     * Each round runs the main looper, then waits 50 ms on the queue. After 200 rounds (about 10
     * s) it returns null.
     */
    private <T> T next(BlockingQueue<T> queue) throws InterruptedException {
        T item = null;
        for (int i = 0; i < 200 && item == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            item = queue.poll(50, TimeUnit.MILLISECONDS);
        }
        return item;
    }

    private PayBuyGoodsPara goods() {
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.offerId = OFFER;
        para.zoneId = "1";
        para.sign = SIGN;
        para.payItem = new PayItem();
        para.payItem.id = "gem";
        para.payItem.price = 6;
        para.payItem.num = 10;
        return para;
    }

    @Test
    public void rechargeFailsWithoutLoginThenGetsTheUnpaidAnswerAndPaidOnlyWhenTheTestSaysSo() throws Exception {
        Field record = UserModule.class.getDeclaredField("mLoginRecord");
        record.setAccessible(true);
        // Clearing the user module's stored login record puts the SDK in a logged-out state for
        // the first recharge.
        record.set(ModuleManager.getInstance().getModuleByName("user"), null);
        PayApi.getInstance().recharge(OFFER, "1", false, SIGN, "r", listener);
        assertEquals("not logged in", next(results).msg);

        loginAsGuest();
        PayApi.getInstance().recharge(OFFER, "1", true, SIGN, "r", listener);
        PayRet unpaid = next(results);
        // An unpaid order comes back as ret 1 with the cancel flag rather than as an error.
        assertEquals(1, unpaid.ret);
        assertEquals(APMidasResponse.PAYRESULT_CANCEL, unpaid.flag);
        assertEquals(7, unpaid.platform);

        // With the paid switch on and env set to test, payReserve1 begins with test, the offer and
        // a dash, e.g. test-1000000001-.
        APMidasPayEntry.setPaidForTest(true);
        PayApi.getInstance().setEnv("test");
        PayApi.getInstance().setLogEnable(true);
        PayApi.getInstance().recharge(OFFER, "1", true, SIGN, "r", listener);
        PayRet paid = next(results);
        assertEquals(0, paid.ret);
        assertTrue(paid.payReserve1.startsWith("test-" + OFFER + "-"));
    }

    @Test
    public void eachBuyGoodsFormGetsTheUnpaidAnswerAndTheProductIdNamesTheItem() throws Exception {
        String openId = loginAsGuest();
        PayBuyGoodsPara para = goods();
        // Worked example: offer 1000000001, zone 1 and item gem at price 6, count 10 give
        // 1000000001_1_gem*6*10_1.
        assertEquals(OFFER + "_1_gem*6*10_1", PayApi.getInstance().getPayProductId(true, para.payItem, OFFER, "1"));

        PayApi.getInstance().bugGoods(OFFER, "1", false, SIGN, "r", listener);
        PayApi.getInstance().buyGoods(openId, para.payItem, OFFER, SIGN, false, "wechat", "x", listener);
        PayApi.getInstance().buyGoods(para, listener);
        // Each of the three forms yields one unpaid answer. All three are alike, so the order in
        // which they arrive does not matter.
        for (int i = 0; i < 3; i++) {
            PayRet ret = next(results);
            assertEquals(APMidasResponse.PAYRESULT_CANCEL, ret.flag);
            assertTrue(ret.msg.endsWith("was not paid"));
        }
    }

    @Test
    public void payClosedByTheLoginScenesPayDataAnswersFailureAndShowsTheMessage() throws Exception {
        // The first login's open id becomes the stub's closed-pay key. The second login's scene
        // then carries pay_data that switches pay off for that user.
        PayPaths.PAY_CLOSED.put(loginAsGuest(), "Pay is closed for maintenance");
        loginAsGuest();
        Field enabled = PayModule.class.getDeclaredField("mPayEnable");
        enabled.setAccessible(true);
        // Reads mPayEnable by reflection each round until it turns false, for up to 200 rounds.
        for (int i = 0; i < 200 && enabled.getBoolean(pay); i++) {
            idle(); // the login scene's pay_data arrives
        }

        PayApi.getInstance().recharge(OFFER, "1", false, SIGN, "r", listener);
        assertEquals("pay is switched off", next(results).msg);
        // The server's closing message is shown to the player as a toast.
        assertEquals("Pay is closed for maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPayFetchesTheAfterPayFailedMessages() throws Exception {
        loginAsGuest();
        final BlockingQueue<MsgItem> shown = new LinkedBlockingQueue<MsgItem>();
        // The listener of this extra data source captures each item the message box would be
        // handed.
        new MsgBoxDataSource(new MsgBoxDataSource.OnNewDataListener() {
            public void onNewData(MsgItem msgItem) {
                shown.add(msgItem);
            }
        });

        PayApi.getInstance().recharge(OFFER, "1", false, SIGN, "r", listener);
        // The pay result is consumed first. An unpaid recharge counts as failed, which triggers
        // the afterpayFailed fetch checked next.
        next(results);
        MsgItem item = next(shown);
        assertEquals("afterpayFailed", item.getBussinessId());
        assertEquals("Code 2, try again later.", item.getText());
    }

    @Test
    public void inTheHostsSandboxGoodsAreSentThroughThePipeAndItsAnswerComesBack() throws Exception {
        loginAsGuest();
        // Marking a host package as sandboxed sends buyGoods through the pipe. The answer that
        // comes back still names this guest's open id.
        PipeSender.getInstance().markSandbox("com.example.host", true);
        try {
            PayApi.getInstance().buyGoods(goods(), listener);
            PayRet ret = next(results);
            assertEquals(APMidasResponse.PAYRESULT_CANCEL, ret.flag);
            assertTrue(ret.msg.contains("of " + UserApi.getInstance().getLoginRecord().open_id + " was not paid"));
        } finally {
            // Sandbox state is reset through its static field and the float menu, so later tests
            // run outside the sandbox with the icon allowed.
            Field sandbox = SandboxConfig.class.getDeclaredField("isSandboxEnv");
            sandbox.setAccessible(true);
            sandbox.set(null, false);
            FloatMenu.getMenuInstance().setSandboxIconCanBeShowed(true);
        }
    }
}
