/*
 * Checks what the stat module hands to the analytics SDK's UserAction, reading the sent events
 * back from UserAction.getEvents. start inits YSDKSystem on a fresh activity. report sends one
 * fixed Click event through StatHelper.reportEventData with login id open1, and last(back) reads
 * the newest event or one further back. The tests cover the common parameters, the fallback when
 * an event is refused, device identifiers with a stored uuid, and how switchBeaconStrategy decides
 * the realtime flag.
 */
package com.tencent.ysdk.shell.module.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.shell.framework.YSDKSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StatTest {
    private Context app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        YSDKSystem.getInstance().init(activity);
    }

    private static void report(String name, boolean realtime) {
        // Only the event name and the realtime flag vary. The login id open1 is what login_id must
        // echo.
        StatHelper.reportEventData(name, 0, "cmd", 1, "open1", null, System.currentTimeMillis(), realtime,
                StatConstants.EventType.Click, "button");
    }

    private static UserAction.Event last(int back) {
        List<UserAction.Event> events = UserAction.getEvents();
        // back 0 gives the newest event and back 1 the one before it.
        return events.get(events.size() - 1 - back);
    }

    @Test
    public void eventGoesToTheAnalyticsSdkWithCommonParamsAndARefusalIsReported() {
        report("YSDK_Test_Event", true);
        UserAction.Event event = last(0);
        Map<String, String> p = event.params;
        assertEquals("YSDK_Test_Event", event.name);
        assertEquals("ysdk", p.get("biz_id"));
        assertEquals("qq", p.get("login_type"));
        assertEquals("open1", p.get("login_id"));
        assertEquals(YSDKSystem.getInstance().getQQAppId(), p.get("appid"));
        assertEquals(YSDKSystem.getInstance().getVersion(), p.get("sdk_version"));
        assertEquals("click", p.get("event_type"));
        assertEquals(app.getPackageName(), p.get("package_name"));
        // Only the trailing semicolon of event_value is checked.
        assertTrue(p.get("event_value").endsWith(";"));
        assertFalse(p.containsKey(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME));

        // The analytics SDK refuses an event without a name: the fallback reports the failure.
        report("", true);
        // The refused event leaves two entries: first YSDK_Report_Fail, carrying the failed name
        // (empty here) under EVENT_PARAM_REPORT_FAILED_NAME, then Report_Fail under its own app
        // key.
        assertEquals("YSDK_Report_Fail", last(1).name);
        assertEquals("", last(1).params.get(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME));
        assertEquals("Report_Fail", last(0).name);
        assertEquals("YOUR_BEACON_APP_KEY", last(0).appKey);
    }

    @Test
    public void identifiersComeFromTheDeviceAndTheUuidOutlivesALaunch() throws Exception {
        // READ_PHONE_STATE is granted before the IMEI for slot 0 is set on the shadow
        // TelephonyManager, so getIMEI can return it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "861234567890123");
        assertEquals("861234567890123", StatApi.getInstance().getIMEI());
        // The install state reads "0" until a package of that name is added to the shadow package
        // manager, and "1" after.
        assertEquals("0", StatApi.getYYBInstallState());
        PackageInfo yyb = new PackageInfo();
        yyb.packageName = "com.tencent.android.qqdownloader";
        shadowOf(app.getPackageManager()).installPackage(yyb);
        assertEquals("1", StatApi.getYYBInstallState());

        Field cached = StatCommonParam.class.getDeclaredField("mUUID");
        cached.setAccessible(true);
        // The static mUUID is set to an empty string. The next report must then carry a
        // 32-character uuid that is also stored under uuid in the YSDK_STAT_CONFIG preferences.
        cached.set(null, "");
        report("YSDK_Test_Event", false);
        String uuid = last(0).params.get("uuid");
        assertEquals(32, uuid.length());
        assertEquals(uuid, app.getSharedPreferences("YSDK_STAT_CONFIG", Context.MODE_PRIVATE).getString("uuid", ""));
        cached.set(null, ""); // a new launch keeps only what was stored
        report("YSDK_Test_Event", false);
        assertEquals(uuid, last(0).params.get("uuid"));
    }

    @Test
    public void withTheBeaconStrategyOffEventsWaitForTheBatch() {
        // With the strategy off, a report asked to be realtime still reaches UserAction with
        // realTime false; switching it back on gives true again.
        StatApi.getInstance().switchBeaconStrategy(false);
        report("YSDK_Test_Event", true);
        assertFalse(last(0).realTime);
        StatApi.getInstance().switchBeaconStrategy(true);
        report("YSDK_Test_Event", true);
        assertTrue(last(0).realTime);
    }
}
