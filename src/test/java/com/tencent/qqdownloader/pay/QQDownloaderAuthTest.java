/*
 * Drives the downloader-app authorisation flow under Robolectric and checks which dialog it ends
 * in: a download prompt when no package com.tencent.android.qqdownloader is installed, an
 * authorisation prompt when one is, and a dialog showing code -105 when the store's reply goes on
 * to a local StubServer. Each flow test calls auth() on a fresh API from QQDownloaderApiFactory,
 * then latestDialogTexts() waits for TaskExecutor's queue and then the main looper before reading
 * the newest dialog. The two last tests check TokenResult's refusal of grants without a valid sig
 * and ModelConfigApplier's per-model switches in AdapterConfig.
 */
package com.tencent.qqdownloader.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqdownloader.pay.api.ApiHolder;
import com.tencent.qqdownloader.pay.api.AuthListener;
import com.tencent.qqdownloader.pay.api.IQQDownloaderApi;
import com.tencent.qqdownloader.pay.api.QQDownloaderApiFactory;
import com.tencent.qqdownloader.pay.core.AuthStore;
import com.tencent.qqdownloader.pay.core.IntentExtras;
import com.tencent.qqdownloader.pay.core.TaskExecutor;
import com.tencent.qqdownloader.pay.model.TokenResult;
import com.tencent.qqdownloader.pay.utils.kapalaiadapter.AdapterConfig;
import com.tencent.qqdownloader.pay.utils.kapalaiadapter.ModelConfigApplier;
import com.tencent.ysdk.stub.AuthorisationPaths;
import com.tencent.ysdk.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class QQDownloaderAuthTest {
    /**
     * JUnit makes a new instance for each test method, so every test gets its own created, started
     * and resumed Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Set only by onAuthSuceed below; the reply test asserts it stays false.
     */
    private boolean granted;
    private final AuthListener listener = new AuthListener() {
        @Override
        public void onAuthSuceed() {
            granted = true;
        }
    };

    /** Runs the background queue dry, then the UI posts; returns the texts of the latest dialog. */
    private String latestDialogTexts() throws Exception {
        // The marker task counts the latch down when TaskExecutor reaches it, so await() holds the
        // test thread until then.
        final CountDownLatch done = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        done.await();
        // Dialogs are shown through main-looper posts, so these must run before the latest dialog
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed, rather than left on screen, fails here.
        assertTrue(dialog.isShowing());
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Depth-first with the parent first and children in order, each TextView adding its text
        // and "|"; buttons are TextViews too, so a title "A" over a button "B" gives "A|B|".
        String s = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return s;
    }

    @Test
    public void withoutStoreAppAuthEndsInDownloadDialog() throws Exception {
        // The fresh package manager has no downloader package, so the flow ends in the dialog
        // containing 去下载.
        QQDownloaderApiFactory.createApi(activity).auth(listener);
        assertTrue(latestDialogTexts().contains("去下载"));
    }

    @Test
    public void withStoreAppAuthShowsAuthorisationDialog() throws Exception {
        // Installing the downloader package with versionCode 7000000 and one signature makes
        // auth() end in the dialog containing 去认证 instead.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        store.versionCode = 7000000;
        store.signatures = new Signature[] {new Signature("0a0b")};
        shadowOf(activity.getPackageManager()).installPackage(store);
        QQDownloaderApiFactory.createApi(activity).auth(listener);
        assertTrue(latestDialogTexts().contains("去认证"));
    }

    @Test
    public void storeReplyReachesRefusingServerAndEndsInFailureDialog() throws Exception {
        StubServer server = StubServer.start();
        // Points the auth request at the stub server's path; cleared in finally so later tests get
        // the default again.
        System.setProperty("qqdownloader.auth.url", server.getUrl() + AuthorisationPaths.PATH);
        try {
            IQQDownloaderApi api = QQDownloaderApiFactory.createApi(activity);
            api.auth(listener);
            latestDialogTexts(); // auth() keeps the listener on the background thread; replies come after
            // The extras carry result code 0, token openid-1 and the sign AuthStore.computeSign
            // gives for that same token, as the store's reply would.
            ApiHolder.getInstance().dispatchIntent(new Intent()
                    .putExtra(IntentExtras.RESULT_CODE, 0).putExtra(IntentExtras.TOKEN, "openid-1")
                    .putExtra(IntentExtras.SIGN, AuthStore.computeSign(activity, "openid-1")));
            String texts = latestDialogTexts();
            // The texts double as the failure message, so a wrong dialog shows what it said.
            assertTrue(texts, texts.contains("认证失败(-105)"));
            assertFalse(granted);
            // After the failure no open id is kept; getOpenId gives the empty string.
            assertEquals("", AuthStore.getOpenId(activity));
        } finally {
            server.stop();
            System.clearProperty("qqdownloader.auth.url");
        }
    }

    @Test
    public void grantWithoutValidSigIsRefused() throws Exception {
        // Neither ret 0 without a sig nor sig "x" checked with key "key" counts as success, so ret
        // 0 alone never grants.
        assertFalse(new TokenResult(new JSONObject("{\"ret\":0}"), "1", "").isSuccess());
        assertFalse(new TokenResult(new JSONObject("{\"ret\":0,\"sig\":\"x\"}"), "1", "key").isSuccess());
    }

    @Test
    public void knownModelGetsItsSettingsAndUnknownChangesNothing() {
        // Both static flags start true so a change shows: the known model clears
        // secondFeatureEnabled, the unknown model leaves useDefaultPrimaryValues as it was. They
        // stay set after this test.
        AdapterConfig.secondFeatureEnabled = true;
        AdapterConfig.useDefaultPrimaryValues = true;
        ModelConfigApplier.getInstance().applyHtcConfig("HTC EVO 3D X515m");
        assertFalse(AdapterConfig.secondFeatureEnabled);
        ModelConfigApplier.getInstance().applySamsungConfig("GT-X0000");
        assertTrue(AdapterConfig.useDefaultPrimaryValues);
    }
}
