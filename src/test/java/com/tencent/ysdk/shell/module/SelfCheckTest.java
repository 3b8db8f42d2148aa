/*
 * Checks the self-check run by YSDKApi.init: on the example manifest it toasts its start and end
 * and logs no errors under tag YSDK_CHECK, and once READ_PHONE_STATE is taken from the package's
 * requested permissions a new checkModuleConfig logs it as missing. A YSDK_URL other than the
 * release domain, set in Config's static sProperties by reflection, must give an error line naming
 * that URL. errors() copies and then clears the error-level lines, so each call sees only lines
 * logged since the last.
 */
package com.tencent.ysdk.shell.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SelfCheckTest {

    @Test
    public void theStartsSelfCheckReportsNothingForTheExampleManifestAndAMissingPermissionOnceItIsGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKApi.init(activity);
        assertTrue(ShadowToast.showedToast("YSDK self-check starts (release domain not in use)"));
        assertTrue(ShadowToast.showedToast("YSDK self-check finished, see the log for errors"));
        // This call also clears the log, so the next check sees only what checkModuleConfig logs.
        assertEquals(new ArrayList<String>(), errors());

        // The package info is edited in place, so the check sees the shortened permission list
        // without reinstalling.
        PackageInfo info = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName());
        List<String> permissions = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
        permissions.remove("android.permission.READ_PHONE_STATE");
        info.requestedPermissions = permissions.toArray(new String[0]);
        ModuleManager.getInstance().checkModuleConfig();
        assertTrue(errors().contains("YSDK Error: Missing Android Permission android.permission.READ_PHONE_STATE"));
    }

    @Test
    public void aYSDKUrlOtherThanTheReleaseDomainGetsTheSelfCheckAndItsErrorTip() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().init(activity);
        // Reading one key first makes Config load its properties before the field is fetched.
        Config.readConfig("YSDK_URL", "");
        Field field = Config.class.getDeclaredField("sProperties");
        field.setAccessible(true);
        Properties config = (Properties) field.get(null);
        // setProperty returns the old value, put back in finally so later tests see the ini value.
        Object url = config.setProperty("YSDK_URL", "https://my-own-server.invalid");
        try {
            YSDKApi.init(activity);
            assertTrue(errors().contains("YSDK Error: ysdkconf.ini: the YSDK_URL config is bad, u are usring:https://my-own-server.invalid"));
        } finally {
            config.put("YSDK_URL", url);
        }
    }

    /**
     * Keeps only Log.ERROR messages under YSDK_CHECK, then clears the log after copying them.
     */
    private static List<String> errors() {
        List<String> errors = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_CHECK")) {
            if (item.type == Log.ERROR) {
                errors.add(item.msg);
            }
        }
        ShadowLog.clear();
        return errors;
    }
}
