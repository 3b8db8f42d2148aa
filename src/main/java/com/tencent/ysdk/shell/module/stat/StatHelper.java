/*
 * Builds analytics events and hands them to StatApi for reporting. The public entry points for
 * page data, event data, API events and game duration each gather a typed-data map plus a platform
 * and open id, which come either from the caller or from the stored login record. They all end in
 * reportBeaconData. That method merges caller params, sandbox identifiers and typed data into one
 * map, lets StatCommonParam append its shared groups, and calls StatApi.reportEvent. A false
 * return sends a fallback failure event through UserAction, and an exception while filling
 * parameters is reported separately through reportStatError. Game-duration timing keeps its start
 * time in one static field, so a create or restart event must come before the events that measure.
 */
package com.tencent.ysdk.shell.module.stat;

import android.util.Log;

import com.tencent.beacon.event.UserAction;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

public class StatHelper {
	/**
	 * Map key for the game duration in whole seconds; it is a different key from the interface's
	 * gameType key, which carries the event source.
	 */
	private static final String LOG_PARAM_GAMETIME = "gameTime";      //游戏时长

	/**
	 * Map key for the wall-clock milliseconds at which the duration event was built.
	 */
	private static final String LOG_PARAM_LOCALTIME = "localTime";

    /** 游戏开始时间*/
	private static long sGameStartTime;

	/**
	 * Event names passed as eventName; the string value is what StatApi and the failure fallback
	 * receive, so changing a value changes the reported event.
	 */
	public static final String EVENT_SDK_INIT 				    = "YSDK_System_Init";
	public static final String EVENT_SDK_FIX 				    = "YSDK_System_Fix";
	
	public static final String EVENT_LOCAL_LOGIN 				= "YSDK_User_Login_LocalLogin";	
	public static final String EVENT_TIMER_LOGIN 				= "YSDK_User_Login_TimerLogin";		
	public static final String EVENT_FIRST_LOGIN 				= "YSDK_User_Login_FirstLogin";	
    public static final String EVENT_LAUNCHER_LOGIN 			= "YSDK_User_Login_LauncherLogin";
    public static final String EVENT_FIRST_SCAN_LOGIN			= "YSDK_User_Login_FirstScanLogin";
    public static final String EVENT_USER_INFO                  = "YSDK_User_UserInfo";

    public static final String EVENT_PAY_RECHARGE				= "YSDK_Pay_ReCharge";
    public static final String EVENT_PAY_BUYGOODS 				= "YSDK_Pay_BuyGoods";
    public static final String EVENT_PAY_Notify   				= "YSDK_Pay_Notify";
    public static final String EVENT_PAY_DISABLE  				= "YSDK_Pay_Disable";

    public static final String EVENT_USER_GAME_DURATION         = "YSDK_Game_GameTime";

    public static final String EVENT_MSG_BOX                    = "YSDK_MsgBox";
    public static final String EVENT_MSG_PUSH_RESPONSE          = "YSDK_MSG_PUSH_RESPONSE";

    public static final String EVENT_ICON = "YSDK_Icon";
    public static final String EVENT_IMMERSIVE_ICON = "YSDK_ImmersiveIcon";
    public static final String EVENT_CLOUD = "YSDK_CLOUD";
    public static final String EVENT_PUSH = "YSDK_PUSH";
    public static final String EVENT_AD = "YSDK_AD";
    
    public static final String EVENT_H5_SHARE_URL               = "YSDK_H5_SHARE_URL";

    public static final String EVENT_SANDBOX_LAUNCH             = "YSDK_SANDBOX_LAUNCH";
    public static final String EVENT_SANDBOX_LOCAL_INSTALL             = "YSDK_Sandbox_local_install";

	/**
	 * Values for reportGameDurationEvent: 1 and 2 restart the clock, while every other int,
	 * including 3 to 5, measures time since the last restart.
	 */
	public static final int GameEventOnCreate = 1;
	public static final int GameEventOnRestart = 2;
	public static final int GameEventOnStop = 3;
	public static final int GameEventOnDestroy = 4;
	public static final int GameEventTimer = 5;

    public static final String EVENT_FILE_MONITOR_INFO            = "YSDK_FILE_MONITOR_INFO ";

    /**
     * Samples events before reporting them. Only eventType 0 is sampled; any other type goes
     * straight to reportApiEventWithDeviceInfo. A positive integer in config key
     * YSDK_STAT_REPORT_FREQUENCE replaces the frequency argument; an empty, unparsable, zero or
     * negative value keeps the argument. The event is dropped whenever the draw from
     * getRandNumByLimit(0, frequency) is below frequency, so the pass rate depends on that
     * helper's range. optionName becomes cmd, and elapsed is treated as a start time.
     */
    @Deprecated
    private static void randomReportApiEvent(
        String eventName,
        int eventType,
        String optionName,
        int platform,
        String openId,
        Map<String, String> params,
        long elapsed,
        boolean realtime,
        int frequency) {
        int randomNum;
        final boolean shouldReport = eventType == 0;
        final String frequencyConfigValue = Config.readConfig("YSDK_STAT_REPORT_FREQUENCE", "");

        if (shouldReport) {
            int configFrequency = 0;
            if (!YSDKTextUtils.ckIsEmpty(frequencyConfigValue)) {
                try {
                    configFrequency = Integer.parseInt(frequencyConfigValue);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // 配置值覆盖代码中的值
            if (configFrequency > 0) {
                frequency = configFrequency;
            }

            // 随机0-frequency之间的一个整数
            randomNum = com.tencent.ysdk.shell.libware.util.Math.getRandNumByLimit(0, frequency);

            // 随机数与frequency比较，概率问题
            if (randomNum < frequency) {
                Logger.d("YSDK SModule", eventName + " st skiped ,randomNum is:" + randomNum);
                return;
            }
        }

        reportApiEventWithDeviceInfo(eventName, eventType, optionName, platform, openId, params, elapsed, realtime);
    }

    /**
     * 上报页面行为数据
     *
     * @param eventName 事件名
     * @param type 事件的类型，即例如，java,lua...
     * @param cmd optional
     * @param param 自定义参数
     * @param realtime 是否实时
     * @param time_taken 起始时间
     * @param pageId 页面id
     * @param pageType 页面类型
     * @param pvId pv id
     * @param eventType 行为类型
     * @param eventTarget 行为目标
     */
    public static void reportPageData(
        String eventName,
        int type,
        String cmd,
        Map<String, String> param,
        long time_taken,
        boolean realtime,
        StatConstants.PageType pageType,
        String pageId,
        String pvId,
        StatConstants.EventType eventType,
        String eventTarget) {
        // page_id, page_type and pv_id are always written. pageType is dereferenced, so it must be
        // non-null, while a null pageId or pvId is simply stored, since HashMap accepts null
        // values.
        HashMap<String, String> typeData = new HashMap<>();
        typeData.put(StatInterface.LOG_PAGE_PARAM_PAGE_ID, pageId);
        typeData.put(StatInterface.LOG_PAGE_PARAM_PAGE_TYPE, pageType.val());
        typeData.put(StatInterface.LOG_PAGE_PARAM_PV_ID, pvId);

        // Event type and target are added together, and only when an eventType is given;
        // eventTarget is written even if it is null.
        if (eventType != null) {
            typeData.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE, eventType.val());
            typeData.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET, eventTarget);
        }

        // Platform and open id come from the login record stored at call time, not from the
        // caller.
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        reportBeaconData(
            eventName, type, cmd, userRet.platform, userRet.open_id, typeData, param, time_taken, realtime);
    }

    /**
     * 上报用户行为数据
     *
     * @param eventName 事件名
     * @param type 事件的类型，即例如，java,lua...
     * @param cmd optional
     * @param param 自定义参数
     * @param realtime 是否实时
     * @param time_taken 起始时间
     * @param eventType 行为类型
     * @param eventTarget 行为目标
     */
    public static void reportEventData(
        String eventName,
        int type,
        String cmd,
        Map<String, String> param,
        long time_taken,
        boolean realtime,
        StatConstants.EventType eventType,
        String eventTarget) {
        // Same typed-data rule as reportPageData but without the page keys; identity comes from
        // the login record.
        UserLoginRet ret = UserApi.getInstance().getLoginRecord();

        HashMap<String, String> typeData = new HashMap<>();
        if (eventType != null) {
            typeData.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE, eventType.val());
            typeData.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET, eventTarget);
        }

        reportBeaconData(
            eventName, type, cmd, ret.platform, ret.open_id, typeData, param, time_taken, realtime);
    }

    /**
     * 上报用户行为数据
     *
     * @param eventName 事件名
     * @param type 事件的类型，即例如，java,lua...
     * @param cmd optional
     * @param plat optional
     * @param openid optional
     * @param param 自定义参数
     * @param realtime 是否实时
     * @param time_taken 起始时间
     * @param eventType 行为类型
     * @param eventTarget 行为目标
     */
    public static void reportEventData(
        String eventName,
        int type,
        String cmd,
        int plat,
        String openid,
        Map<String, String> param,
        long time_taken,
        boolean realtime,
        StatConstants.EventType eventType,
        String eventTarget) {
        // Overload for callers that supply platform and open id themselves; nothing is read from
        // UserApi.
        HashMap<String, String> typeData = new HashMap<>();
        if (eventType != null) {
            typeData.put(StatInterface.LOG_EVENT_PARAM_EVENT_TYPE, eventType.val());
            typeData.put(StatInterface.LOG_EVENT_PARAM_EVENT_TARGET, eventTarget);
        }

        reportBeaconData(eventName, type, cmd, plat, openid, typeData, param, time_taken, realtime);
    }

    /**
     * Common sink for every report path: derives elapsed time, builds a single parameter map,
     * enriches it, sends it, and emits a failure event when StatApi returns false.
     */
    private static void reportBeaconData(String eventName,
        int type,
        String cmd,
        int platform,
        String openid,
        Map<String, String> typeData,
        Map<String, String> params,
        long timeTaken,
        boolean realtime) {
        // type 0 marks a Java-side event; any other value is sent with typeJava false.
        final boolean typeJava = type == 0;

        // 传入起始时间时计算耗时，否则为-1
        final long timeCost;
        // timeTaken is a start timestamp in millis: a start of 10,000 with the clock at 10,250
        // gives 250, while 0 or a negative value gives -1.
        if (timeTaken > 0) {
            timeCost = System.currentTimeMillis() - timeTaken;
        } else {
            timeCost = -1;
        }
        
        // 通用参数
        Map<String, String> commonParam;
        // A caller's map is used as is, so every key added below is also written into the caller's
        // map; a null map is replaced by a fresh one.
        if (params != null) {
            commonParam = params;
        } else {
            commonParam = new HashMap<String, String>();
        }

        // Sandbox runs get qimei, qimei36 and runEnv=sandbox before typeData is merged, so a
        // typeData entry with the same key overwrites them.
        if (SandboxConfig.isSandboxEnv()) {
            commonParam.put(StatInterface.LOG_PARAM_QIMEI, StatApi.getQImei());
            commonParam.put(StatInterface.LOG_PARAM_QIMEI_36, DeviceUtils.getQImei36());
            commonParam.put(StatInterface.LOG_PARAM_ENV, "sandbox");
        }

        // 接口参数
        if (typeData != null) {
            // typeData entries overwrite caller params that share a key, and StatCommonParam then
            // sees the merged map.
            commonParam.putAll(typeData);
        }

        // Groups are appended in this fixed order into the same map, so a later helper that writes
        // an existing key replaces the earlier value; addEventLogParams also receives typeData
        // separately.
        try {
            // 新数据上报规则业务id
            StatCommonParam.addBizId(commonParam);

            // 老通用部分参数
            StatCommonParam.addNormalParam(
                type,
                cmd,
                platform,
                openid,
                commonParam
            );

            // 新数据上报规则参数
            StatCommonParam.addUserLogParams(commonParam, openid, platform);
            StatCommonParam.addDeviceLogParams(commonParam);
            StatCommonParam.addAppLogParams(commonParam);
            StatCommonParam.addSequenceLogParams(commonParam);
            StatCommonParam.addEventLogParams(commonParam, eventName, timeTaken, type, cmd, platform, typeData);
            StatCommonParam.addLocationLogParams(commonParam);
            StatCommonParam.addPluginParams(commonParam);
        } catch (Throwable tr) {
            // On any Throwable the remaining groups are skipped. The event name, then the stack
            // trace and exception params from reportStatError, are written into this same map, and
            // the event is still sent below carrying those extra keys.
            commonParam.put(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME, eventName);
            reportStatError(commonParam, tr);
        }

        // size is always -1, and typeData is passed again as eventInfos next to the merged map.
        if (!StatApi.getInstance().reportEvent(eventName, typeJava, timeCost, -1, commonParam, typeData, realtime)) {
            // 上报失败
            HashMap<String, String> p = new HashMap<>();
            p.put(StatInterface.EVENT_PARAM_REPORT_FAILED_NAME, eventName);
            UserAction.onUserAction(StatEvent.EVENT_REPORT_FAIL, false, -1, -1, p, true);

            //tunnel分析上报
            UserAction.onUserActionToTunnel("YOUR_BEACON_APP_KEY", StatEvent.EVENT_REPORT_FAIL.replace("YSDK_",""), 
            false, -1, -1, p,true, false);

        }
    }

    /**
     * 上报统计流程中的异常
     * */
    public static void reportStatError(Map<String,String> params, Throwable tr){
        // Null params get a new map, while a supplied map is modified in place. The error event is
        // sent realtime with typeJava false, timeTaken -1 and no event infos. Its return value is
        // ignored, so a failed error report triggers no fallback.
        if(params == null){
            params = new HashMap<>();
        }
        params.put(StatInterface.EVENT_PARAM_REPORT_FAILED_MESSAGE, Log.getStackTraceString(tr));
        StatCommonParam.addExceptionParam(params);
        StatApi.getInstance().reportEvent(StatEvent.EVENT_REPORT_ERROR, false, -1, -1, params, null, true);
    }


	public static void reportApiEventWithDeviceInfo(
			String eventName, int type, String cmd, Map<String,String> param,
			long time_taken, boolean realtime) {
		// Identity comes from the login record and there is no typed data, so only the caller's
		// params and the common groups are sent.
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        reportBeaconData(
            eventName, type, cmd, ret.platform, ret.open_id, null, param, time_taken, realtime);
    }

	public static void reportApiEventWithDeviceInfo(
			String eventName, int type, String cmd, int plat, String openid,Map<String,String> param,
			long time_taken, boolean realtime) {
		// Explicit platform and open id, also sent with no typed data.
		reportBeaconData(eventName, type, cmd, plat, openid, null, param, time_taken, realtime);
    }
    
	public static void reportApiEventWithDeviceInfo(
			String eventName, int type, String cmd, Map<String, String> param) {
		// Passes the current time as the start, so elapsed is only the few millis before
		// reportBeaconData reads the clock, and forces realtime.
		reportApiEventWithDeviceInfo(eventName, type, cmd, param, System.currentTimeMillis(), true);
	}

	/**
	 * Measures play time in seconds between a create or restart and a later event, using the
	 * static sGameStartTime. Stop and destroy do not reset that field, so several measuring events
	 * after one restart each report time since that same restart.
	 */
	@Deprecated
	public static void reportGameDurationEvent(int gameEvent) {
	    final long currentTime = System.currentTimeMillis();
	    long duration;
	    
	    // Create and restart set duration to 0, so they always return at the check below without
	    // reporting.
	    if (gameEvent == GameEventOnCreate || gameEvent == GameEventOnRestart) {
	    	duration = 0;
	    	sGameStartTime = currentTime;
	    }
	    else {
	    	// Integer division truncates: a start of 1,000,000 ms and now 1,065,500 ms give 65 s,
	    	// and anything under 1,000 ms gives 0 and is skipped.
	    	duration = (currentTime - sGameStartTime)/1000;
	    }

		if (duration < 1) {
	    	return ;
	    }

		Logger.d("YSDK_Game_Duration", "Game duration, duration " + String.valueOf(duration));
		HashMap<String, String> param = new HashMap<String, String>();
		//来源
		param.put(StatInterface.LOG_PARAM_GAMETIME_TYPE, String.valueOf( gameEvent ));
		// 游戏时长
		param.put(LOG_PARAM_GAMETIME, String.valueOf(duration));

		// 当前时间
		param.put(LOG_PARAM_LOCALTIME, String.valueOf(currentTime));

		// Sent with type 0 and frequency 10, so it passes through sampling. The start time is the
		// current time, so elapsed is near zero, and realtime is off.
		UserLoginRet ret = UserApi.getInstance().getLoginRecord();

		// 按配置的上报概率上报
		randomReportApiEvent(
			EVENT_USER_GAME_DURATION, 0 , "", ret.platform, ret.open_id, param,	System.currentTimeMillis(), false, 10);
	}
}
