/*
 * Sends ad events to StatHelper tagged with the current login record's platform and open id,
 * filling in an empty parameter map when none is given.
 */
package com.tencent.ysdk.shell.module.ad;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class ADManagerStat {

    public static final String PARAM_AD_ACTION_URL = "ACTION_URL";
    public static final String PARAM_AD_IMAGE_URL = "IMAGE_URL";

	//AD
	public static final String EVENT_AD_SHOW = "YSDK_AD_SHOW_AD"; //AD展示
	public static final String EVENT_AD_CACHE = "YSDK_AD_CACHE_AD"; //AD缓存
	public static final String EVENT_AD_CLICK = "YSDK_AD_CLICK_AD"; //点击AD
	public static final String EVENT_AD_JUMP = "YSDK_AD_JUMP_OVER_AD"; //AD跳过
	
	public static void reportADBasicEvent(String eventId, int ret, String flag, Map<String, String> params) {
		// Reads the login record on every call; its platform value is passed on as the open id
		// type.
		UserLoginRet loginData = UserApi.getInstance().getLoginRecord();
		reportADEvent(eventId, ret, flag, loginData.platform, loginData.open_id, params);
	}
	
	public static void reportADEvent(String eventId, int ret, String flag, int openIdType, String openId, Map<String, String> params) {
		// Callers may pass null, as the click handler in ADView does; it becomes an empty map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// The event is stamped with the current time in milliseconds.
		StatHelper.reportApiEventWithDeviceInfo(eventId, ret, flag, openIdType, openId, 
				params, System.currentTimeMillis(), true);
	}
}
