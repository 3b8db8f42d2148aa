/*
 * Drives the example game through the authorisation library, the per-model settings, the assistant
 * POST, the installed-app list and the debug ball, printing what each one shows. Each server URL
 * is set as a system property pointing at the stub server before the code that reads it runs.
 * Robolectric's main looper is idled by hand, so work posted to the UI thread only runs at those
 * points. The steps run strictly in order, and each print reads state left by the step before it.
 */
package com.tencent.ysdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqdownloader.pay.utils.kapalaiadapter.AdapterConfig;
import com.tencent.qqdownloader.pay.utils.kapalaiadapter.ModelConfigApplier;
import com.tencent.tmassistantbase.network.PostHttpRequest;
import com.tencent.ysdk.shell.libware.apk.APKListUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.stub.AssistantPaths;
import com.tencent.ysdk.stub.AuthorisationPaths;
import com.tencent.ysdk.stub.StubServer;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The helper libraries and the debug ball, as the game reaches them. */
class LibraryUser {

    static void play(ExampleGameActivity game, StubServer server) throws Exception {
        System.setProperty("qqdownloader.auth.url", server.getUrl() + AuthorisationPaths.PATH);
        game.checkLicence();
        // Gives the licence check's background work time to post its result to the main thread
        // before the looper is idled.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Expects checkLicence to have shown a dialog by now; prints every text in it, button
        // labels included.
        System.out.println("== licence check without the store app: " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));

        ModelConfigApplier.getInstance().applyHtcConfig("HTC T328w");
        // The HTC settings are global statics, so the flag printed here is whatever applyHtcConfig
        // left in AdapterConfig.
        System.out.println("== settings for HTC T328w: secondFeatureEnabled=" + AdapterConfig.secondFeatureEnabled
                + ", for this phone (" + Build.MODEL + ") nothing changes");

        // ServerConfig reads this property on each call, so it must be set before the request is
        // sent.
        System.setProperty("tmassistantbase.server.url", server.getUrl() + AssistantPaths.POST_PATH);
        new PostHttpRequest() {
            @Override
            protected void onResponse(byte[] request, byte[] response, int errorCode) {
                System.out.println("== assistant POST: code " + errorCode + ", answer " + new String(response));
            }
        }.sendRequest("hello".getBytes()).get();
        System.out.println("== installed apps: " + new APKListUtils(game).getLocalApkInfos(game).size());

        game.showDebugBall();
        // Advances the main looper's clock by three seconds so delayed posts from showDebugBall
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        // The newest window is taken to be the ball; clicking it adds the panel as a further
        // window.
        windows.get(windows.size() - 1).performClick();
        // The list is fetched again because the panel window was added by the click.
        windows = ((ShadowWindowManagerImpl) shadowOf(game.getWindowManager())).getViews();
        TextView domain = windows.get(windows.size() - 1).findViewById(Res.id("com_tencent_ysdk_debug_config_current_domain_text"));
        System.out.println("== debug ball tapped, the panel shows the domain " + domain.getText());
    }

    /**
     * Depth-first: a layout holding "Title" and buttons "No" and "Yes" gives "Title No Yes ", each
     * text followed by a space; views without text add "".
     */
    private static String texts(View view) {
        String s = view instanceof TextView ? ((TextView) view).getText() + " " : "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                s += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return s;
    }
}
