/*
 * Checks that a crash on another thread is recorded by the crash-report library with the data set
 * in this test. The record must carry the game's extra message and data from BuglyListener, the
 * app id and the logged-in user's openid. The single test resets the singletons, points the SDK at
 * a stub server, initializes it, registers the listener and completes a QQ login. It then waits
 * until the crash reporter's user id matches the login openid, throws from a new thread and
 * inspects the last record. The default uncaught-exception handler is saved before init and
 * restored in finally, together with stopping the server, so that a handler set during the test
 * does not outlive it.
 */
package com.tencent.ysdk.shell.module.bugly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tencent.bugly.opengame.crashreport.CrashReport;
import com.tencent.tauth.QQApp;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.stub.PlatformLoginPaths;
import com.tencent.ysdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuglyTest {

    @Test
    public void crashIsRecordedWithTheGamesExtrasAndTheLoggedInUser() throws Exception {
        // BuglyApi is reset as well, so that this test's listener and init apply to a fresh
        // instance.
        for (Class<?> c : new Class<?>[]{ModuleManager.class, UserApi.class, QQUserApi.class, BuglyApi.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StubServer server = StubServer.start();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                    .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
            QQApp.install(PlatformLoginPaths.QQ, "bob");
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            YSDKApi.init(game);
            UserApi.getInstance().setUserListener(null); // logins reach the SDK's own listeners
            BuglyApi.getInstance().setBuglyListener(new BuglyListener() {
                // These return values are checked below as the extmsg entry and as the first byte
                // of extraData.
                public String OnCrashExtMessageNotify() {
                    return "level 3";
                }

                public byte[] OnCrashExtDataNotify() {
                    return new byte[]{7};
                }
            });
            QQUserApi.getInstance().login();
            ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
            QQUserApi.getInstance().onActivityResult(request.requestCode, Activity.RESULT_OK, QQApp.answer(request.intent));
            // sUserId is the user id the crash reporter currently holds; the loop below compares
            // it with the login record.
            Field user = CrashReport.class.getDeclaredField("sUserId");
            user.setAccessible(true);
            // the SDK's login listeners run after the record is kept
            for (int i = 0; i < 200 && (UserApi.getInstance().getLoginRecord().open_id.isEmpty()
                    || !UserApi.getInstance().getLoginRecord().open_id.equals(user.get(null))); i++) {
                // Each round runs pending main-looper work and sleeps 50 ms; after 200 rounds the
                // loop stops and the assertions below report any mismatch.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            // An exception thrown on its own thread goes to the default uncaught handler instead
            // of failing the test thread; join() returns only after that thread, handler included,
            // has finished.
            Thread crashing = new Thread(new Runnable() {
                public void run() {
                    throw new IllegalStateException("boom");
                }
            });
            crashing.start();
            crashing.join();

            List<CrashReport.Record> records = CrashReport.getRecords();
            // The newest record is this crash, because the crash above is the last one raised.
            CrashReport.Record crash = records.get(records.size() - 1);
            assertEquals("boom", crash.errorMessage);
            assertEquals("level 3", crash.extraMessages.get("extmsg"));
            assertEquals(7, crash.extraData[0]);
            assertEquals(YSDKSystem.getInstance().getQQAppId(), crash.appId);
            assertEquals(UserApi.getInstance().getLoginRecord().open_id, crash.userId);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            server.stop();
        }
    }
}
