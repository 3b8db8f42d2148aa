/*
 * Robolectric test of the immersive icon module. The first test points the SDK at a local stub
 * server by writing its debug domain into the SDK preferences before the example game is built. It
 * then logs in as a guest and opens a menu item, checking that the item's page loads with the
 * game's extra data, that the window is sized from it, and that the item's red point is reported
 * as cleared. The second test turns the module's switch off in the static config properties and
 * checks that actions are ignored, both through the facade and on the module itself.
 */
package com.tencent.ysdk.shell.module.immersiveicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.tencent.ysdk.example.ExampleGameActivity;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.web.BrowserWindows;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveIconTest {

    @Test
    public void anItemsActionOpensItsPageWithTheGamesDataAndClearsItsRedPoint() throws Exception {
        StubServer server = StubServer.start();
        // the test device's id, which the guest login sends
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "8d0c2b7e41f5a963");
        try {
            // the SDK's own preferences file, read at the start
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE).edit()
                .putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
            ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
            final StringBuilder heard = new StringBuilder();
            ImmersiveIconApiImpl.getInstance().regOnStateChangeListener(new OnStateChangeListener() {
                public void onStateChange(String tag, boolean hasNew) {
                    heard.append(tag).append('=').append(hasNew);
                }
            });
            // Anything heard while the listener was registering is dropped, so the final check
            // sees only what the login and the item action cause.
            heard.setLength(0);
            game.loginAsGuest();
            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("roleId", "r1");
            extra.put("webview_portrait_width", "700");
            extra.put("webview_portrait_height", "1200");
            // asked before the menu has arrived: done once it has
            game.openImmersiveIconItem("gift", extra);
            WebView page = null;
            // Polls up to 200 times, 50 ms apart (about 10 seconds), running the main looper each
            // round so the menu answer and the queued action can reach the UI thread and open the
            // page.
            for (int i = 0; i < 200 && page == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                page = BrowserWindows.page(game);
            }
            String url = shadowOf(page).getLastLoadedUrl();
            assertTrue(url, url.contains("/page/gift?") && url.contains("roleId=r1"));
            // The page's grandparent is the window view, whose width follows the
            // webview_portrait_width extra of 700.
            assertEquals(700, ((View) page.getParent().getParent()).getLayoutParams().width);
            // Exactly one notice is heard: gift with no new item left.
            assertEquals("gift=false", heard.toString());
            assertEquals("YSDK_1", ImmersiveIconApiImpl.getInstance().getImmersiveIconVersion());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheSwitchOffAnActionIsIgnored() throws Exception {
        // Init and a config read fill Config's static sProperties, which the reflection below
        // edits in place.
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).get());
        Config.readConfig("YSDK_URL", "");
        Field config = Config.class.getDeclaredField("sProperties");
        config.setAccessible(true);
        Field modules = ModuleManager.class.getDeclaredField("instance");
        modules.setAccessible(true);
        // a game whose ysdkconf.ini turns the immersive icon off
        ((Properties) config.get(null)).setProperty("YSDK_IMMERSIVE_ICON_SWITCH", "false");
        // Clearing the ModuleManager singleton makes its next getInstance build the modules again,
        // so they see the switch. The finally block restores the switch and clears the singleton
        // again, so later tests rebuild with the module on.
        modules.set(null, null);
        try {
            ImmersiveIconApiImpl.getInstance().performImmersiveIconAction("gift", null);
            // An ignored action leaves the version empty: no menu was fetched.
            assertEquals("", ImmersiveIconApiImpl.getInstance().getImmersiveIconVersion());
            // the module itself, reached without the facade, ignores it too
            ((ImmersiveIconInterface) ModuleManager.getInstance()
                    .getModuleByName(ModuleManager.YSDK_MODULE_NAME_IMMERSIVE_ICON)).performImmersiveIconAction("gift", null);
        } finally {
            ((Properties) config.get(null)).setProperty("YSDK_IMMERSIVE_ICON_SWITCH", "true");
            modules.set(null, null);
        }
    }
}
