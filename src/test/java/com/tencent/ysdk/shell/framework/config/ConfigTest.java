/*
 * Checks Config's lookups after YSDKSystem.init: YSDK_URL comes from the ini, while the other keys
 * are absent there, so each call returns the default it was given, in string, int and boolean
 * forms alike.
 */
package com.tencent.ysdk.shell.framework.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void keysAbsentFromTheIniGiveTheCallersDefaults() {
        YSDKSystem.getInstance().init(Robolectric.buildActivity(Activity.class).get());

        assertEquals("https://ysdktest.qq.com", Config.readConfig("YSDK_URL", ""));
        assertEquals("", Config.readConfig("YSDK_LOGIN_INTERVAL", ""));
        assertEquals(5, Config.readConfig("YSDK_REPORT_CACHE_MAX", 5));
        assertTrue(Config.isSwitchEnabled("YSDK_BUGLY_SWITCH", true));
        assertFalse(Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false));
    }
}
