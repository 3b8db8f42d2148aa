/*
 * Checks that YSDKApi.init with no OFFER_ID loads the user_qq and h5game modules, leaves out pay
 * and toasts the tip about it. The debug HTTP domain is pointed at a local StubServer through
 * shared preferences, OFFER_ID is removed from Config's static sProperties by reflection, and
 * ModuleManager's static instance is cleared so init builds its modules anew; the finally block
 * puts the value back and clears the instance again.
 */
package com.tencent.ysdk.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class YSDKApiTest {
    private static final String PAY_TIP = "OFFER_ID is empty in ysdkconf.ini: pay is off";

    @Test
    public void startLoadsTheModulesAndSkipsPayWithoutAnOfferId() throws Exception {
        StubServer server = StubServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Written before YSDKSystem.init so the debug domain is in place when init runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("ysdk_share_preference", Context.MODE_PRIVATE)
                .edit().putString(YSDKSystem.KEY_DEBUG_HTTP_DOMAIN, server.getUrl()).commit();
        YSDKSystem.getInstance().init(activity);
        // Reading one key first makes Config load its properties, so the reflected field holds the
        // ini values that remove() then edits.
        Config.readConfig("OFFER_ID", "");
        Properties config = (Properties) field(Config.class, "sProperties").get(null);
        // remove() returns the old value, kept to restore it in finally.
        Object offerId = config.remove("OFFER_ID");
        // With the singleton nulled, getInstance() builds a fresh ModuleManager, so modules loaded
        // by other tests don't count.
        field(ModuleManager.class, "instance").set(null, null);
        try {
            YSDKApi.init(activity);
            // Runs the main-looper posts from init so its toasts have been shown before they are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(ShadowToast.showedToast(PAY_TIP));
            // Only the pay tip may show; the QQ login tip would mean QQ_APP_ID were empty too.
            assertFalse(ShadowToast.showedToast("QQ_APP_ID is empty in ysdkconf.ini: QQ login is off"));
            assertNotNull(ModuleManager.getInstance().getModuleByName("user_qq"));
            assertNotNull(ModuleManager.getInstance().getModuleByName("h5game"));
            assertNull(ModuleManager.getInstance().getModuleByName("pay"));
        } finally {
            config.put("OFFER_ID", offerId);
            field(ModuleManager.class, "instance").set(null, null);
            server.stop();
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
