/*
 * Declares a reporting contract whose seven-argument reportEvent matches the call StatHelper makes
 * on StatApi's instance, along with the parameter key strings written into report maps. Interface
 * fields are implicitly public static final, so declarations with and without the final keyword
 * behave the same. Each value is the literal key sent with an event. Because StatHelper and
 * StatCommonParam write every group into one shared map, two constants with equal values would
 * overwrite each other's entries.
 */
package com.tencent.ysdk.shell.module.stat;

import java.util.Map;

public interface StatInterface {
	/**
	 * A false return is treated by StatHelper as a failed report and triggers its UserAction
	 * fallback. The calls shown always pass -1 for size and for timeTaken when no start time is
	 * given.
	 */
	boolean reportEvent(String eventName, boolean typeJava, long timeTaken, long size,
                        Map<String, String> param, Map<String, String> eventInfos, boolean realtime);
	/**
	 * Shorter form without the Java flag, timing, size or event infos; StatHelper sends every
	 * report through the seven-argument form instead.
	 */
	boolean reportEvent(String eventName, Map<String, String> param, boolean realtime);
	String getIMEI();
	void switchBeaconStrategy(boolean isOn);

	/**
	 * sdk_o_tag and sdk_o_version are separate keys from sdk_tag and sdk_version, so both pairs
	 * can appear in one map.
	 */
	final String EVENT_PARAM_SDK_TAG                  			= "sdk_tag";
	final String EVENT_PARAM_SDK_ORIGINAL_TAG                  	= "sdk_o_tag";
	final String EVENT_PARAM_SDK_VERSION                        = "sdk_version";
	final String EVENT_PARAM_SDK_ORIGINAL_VERSION               = "sdk_o_version";

	final String EVENT_PARAM_ERRORCODE                          = "param_FailCode";
	final String EVENT_PARAM_WAKE_UP_TYPE                       = "wake_up_type";

    /**
     * Login keys use camelCase names, unlike the snake_case keys of the later groups; the values
     * are the exact strings sent, so each must be kept as written.
     */
    final String EVENT_PARAM_LOGIN_PLATFORM                     = "loginPlatform";
    final String EVENT_PARAM_LOGIN_TYPE                         = "loginType"; // 登录结果参数，QQ登陆结果还是微信登录结果
    final String EVENT_PARAM_LOGIN_IS_VISITOR                   = "loginIsVisitor"; // 登录结果参数，QQ是否游客
    final String EVENT_PARAM_LOGIN_ERROR_MSG                    = "loginErrorMsg";
    final String EVENT_PARAM_LAUNCH_TYPE                        = "launchType"; // 拉起游戏type值
    final String EVENT_PARAM_LOGIN_LOCAL_ERROR_CODE             = "loginErrorCode";
    final String EVENT_PARAM_LOGIN_RESPONSE_ERROR_CODE          = "loginResponseErrorCode";

	final String EVENT_PARAM_ANTI_ADDICTION_TRACEID			    = "antiAddcitTraceId"; // 防沉迷参数，防沉迷接口返回的traceId
	final String EVENT_PARAM_ANTI_ADDICTION_RULENAME			= "antiAddcitRuleName"; // 防沉迷参数，防沉迷接口返回的ruleName
	final String EVENT_PARAM_ANTI_ADDICTION_RULEFAMILY          = "antiAddcitRuleFamily"; // 防沉迷参数，防沉迷接口返回的ruleFamily
	
	/**
	 * StatHelper writes the failing event's name here in two cases: when parameter enrichment
	 * throws, and in the fallback event when StatApi returns false.
	 */
	final String EVENT_PARAM_REPORT_FAILED_NAME               = "failedEventName"; // 上报事件名
	/**
	 * reportStatError stores Log.getStackTraceString of the throwable under this key, so the value
	 * is a multi-line trace.
	 */
	final String EVENT_PARAM_REPORT_FAILED_MESSAGE            = "failedEventMessage"; // 上报事件失败信息

	// 微信登录相关
	final String WX_LOGIN_REQUEST = "wx_login_request"; // 是否拉起微信登录
	final String WX_LOGIN_RESPONSE_CODE = "wx_login_response_errcode"; // 微信登录的返回值
	final String WX_LOGIN_RTK_EXPIRE_SECOND = "wx_login_rtk_expire_second"; // refresh Token过期秒数
	final String WX_LOGIN_ATK_EXPIRE_SECOND = "wx_login_atk_expire_second"; // authorize Token过期秒数

	final String EVENT_PARAM_MSG_PUSH_JSON                     = "msg_push_json"; //通知栏推送的json数据

	/**
	 * Declared without final, yet still constants, because interface fields are implicitly final.
	 */
	String FLOATING_WINDOW_DISPLAY_TYPE = "floating_window_display_type";
	String FLOATING_WINDOW_TYPE = "floating_window_type";

	String EVENT_PARAM_BUY_TYPE								= "buyType"; // 购买流程

	final String EVENT_PARAM_BUBBLE_TYPE							= "bubbleType"; // 游戏气泡

	String EVENT_PARAM_DETAILMSG = "detail_msg";


	// 之后为新数据上报规则参数
	final String LOG_PARAM_BIZ_ID								= "biz_id";
	/**
	 * From this group StatHelper itself writes only qimei, qimei36 and runEnv, and only in sandbox
	 * runs.
	 */
	final String LOG_PARAM_APPID								= "appid";
	final String LOG_PARAM_OFFERID								= "offerid";
	final String LOG_PARAM_PLATFORM								= "paltform";
	final String LOG_PARAM_OPEN_ID								= "open_id";
	final String LOG_PARAM_CHANNEL								= "channel";
	final String LOG_PARAM_REG_CHANNEL							= "regChannel";
	/**
	 * In StatHelper, qimei comes from StatApi.getQImei and qimei36 from DeviceUtils.getQImei36.
	 */
	final String LOG_PARAM_QIMEI								= "qimei";
	final String LOG_PARAM_QIMEI_36								= "qimei36";
	final String LOG_PARAM_IMEI									= "imei";
	final String LOG_PARAM_TIMESTAMP							= "timestamp";
	/**
	 * StatHelper writes runEnv only with the value sandbox, and only when SandboxConfig reports a
	 * sandbox environment.
	 */
	final String LOG_PARAM_ENV									= "runEnv";
	final String LOG_PARAM_ANDROID_ID_PHONE						= "android_id";
	final String LOG_PARAM_ANDROID_ID_SDCARD					= "android_id_sdcard";
	final String LOG_PARAM_GAME_VERSION_NAME 					= "appVersionName";
	final String LOG_PARAM_GAME_VERSION_CODE 					= "appVersionCode";
	final String LOG_PARAM_LOG_ID 								= "log_id";
	final String LOG_PARAM_LOG_VERSION 							= "log_version";
	/**
	 * eventType is a different key from event_type under LOG_EVENT_PARAM_EVENT_TYPE; StatHelper's
	 * typed data uses event_type.
	 */
	final String LOG_PARAM_EVENT_TYPE 							= "eventType";
	final String LOG_PARAM_SEQUENCE 							= "sequence";
    final String LOG_PARAM_OPEN_PLATFORM_ID                     = "open_platform_id";
    final String LOG_PARAM_REPORT_TYPE                          = "report_type";
	final String LOG_PARAM_IS_FIRST 							= "isFirst"; //是否是第一次

	/**
	 * reportPageData writes page_id, page_type and pv_id; StatHelper writes none of last_pv_id,
	 * uri or referrer.
	 */
	final String LOG_PAGE_PARAM_PAGE_ID							= "page_id";
	final String LOG_PAGE_PARAM_PAGE_TYPE 						= "page_type";
	final String LOG_PAGE_PARAM_LAST_PV_ID 						= "last_pv_id";
	final String LOG_PAGE_PARAM_PV_ID 							= "pv_id";
	final String LOG_PAGE_PARAM_URI								= "uri";
	final String LOG_PAGE_PARAM_REFERRER						= "referrer";

    /**
     * login_id and login_type are separate keys from open_id and paltform above, so one map can
     * carry both sets.
     */
    final String LOG_USER_PARAM_LOGIN_OPENID 					= "login_id";
    final String LOG_USER_PARAM_LOGIN_TYPE						= "login_type";
    final String LOG_USER_PARAM_OAID							= "oaid";
    final String LOG_USER_PARAM_MAC								= "mac";
    final String LOG_USER_PARAM_USER_ID							= "user_id";
    final String LOG_USER_PARAM_IMSI1							= "imsi1";
    final String LOG_USER_PARAM_IMSI2							= "imsi2";
    final String LOG_USER_PARAM_IMEI1							= "imei1";
    final String LOG_USER_PARAM_IMEI2							= "imei2";
    final String LOG_USER_PARAM_GUID							= "guid";
    final String LOG_USER_PARAM_UUID							= "uuid";
    final String LOG_USER_PARAM_PROVINCE						= "province";
    final String LOG_USER_PARAM_CITY							= "city";
    final String LOG_USER_PARAM_COUNTRY							= "country";
    final String LOG_USER_PARAM_DISTRICT							= "district";
    final String LOG_USER_PARAM_TIME_ZONE						= "timezone";
    final String LOG_USER_PARAM_QQ								= "qq";
    final String LOG_USER_PARAM_WX_UNIONID						= "wx_unionid";
    final String LOG_USER_PARAM_YYBINSTALLED					= "yyb_installed";

	final String LOG_DEVICE_PARAM_OS_TYPE						= "os_type";
	final String LOG_DEVICE_PARAM_OS_VERSION					= "os_version";
	final String LOG_DEVICE_PARAM_MODEL							= "model";
	final String LOG_DEVICE_PARAM_BRAND							= "brand";
	final String LOG_DEVICE_PARAM_ARCHITECTURE					= "architecture";
	final String LOG_DEVICE_PARAM_IS_64BIT						= "is_64ibt";
	final String LOG_DEVICE_PARAM_LOCALE						= "locale";
	final String LOG_DEVICE_PARAM_RESOLUTION					= "resolution";
	final String LOG_DEVICE_PARAM_CPU_MODEL						= "cpu_model";
	final String LOG_DEVICE_PARAM_CPU_CORE_NUMBER				= "cpu_core_number";
	final String LOG_DEVICE_PARAM_PHYSICAL_MEMORY				= "physical_memory";
	final String LOG_DEVICE_PARAM_NETWORK_TYPE					= "network_type";
	final String LOG_DEVICE_PARAM_GRAPHICS_TYPE					= "graphics_type";
	final String LOG_DEVICE_PARAM_IP							= "ip";
	final String LOG_DEVICE_PARAM_LONGITUDE						= "longitude";
	final String LOG_DEVICE_PARAM_LATITUDE						= "latitude";
	final String LOG_DEVICE_PARAM_MEDIA_TYPE					= "media_type";
	final String LOG_DEVICE_PARAM_MEDIA_VERSION					= "media_version";
	final String LOG_DEVICE_PARAM_MEDIA_CHANNEL					= "media_channel";
	final String LOG_DEVICE_PARAM_WIFI_BSSID					= "wifi_bssid";
	final String LOG_DEVICE_PARAM_DPI							= "dpi";
	final String LOG_DEVICE_PARAM_SN							= "sn";
	final String LOG_DEVICE_PARAM_CALL_TYPE						= "call_type";
	final String LOG_DEVICE_PARAM_CALL_FROM						= "call_from";
	final String LOG_DEVICE_PARAM_VIA							= "via";
    final String LOG_DEVICE_PARAM_YSDK_VERSION                  = "ysdk_version";
	final String LOG_DEVICE_PARAM_SESSION_ID					= "session_id";
	final String LOG_DEVICE_PARAM_SESSION_START_TIME			= "session_start_time";
	final String LOG_DEVICE_PARAM_PUSH_ID						= "push_id";
	final String LOG_DEVICE_PARAM_LAST_SESSION_ID				= "last_session_id";

    final String LOG_APP_PARAM_APP_NAME 						= "app_name";
    final String LOG_APP_PARAM_PACKAGE_NAME 					= "package_name";
    final String LOG_APP_PARAM_CHANNELID 						= "channel_id";
    final String LOG_APP_PARAM_APP_VERSION 						= "app_version";

    final String LOG_EVENT_PARAM_EVENT_CODE                     = "event_code";
	final String LOG_EVENT_PARAM_EVENT_TIME						= "event_time";
	final String LOG_EVENT_PARAM_TRACE_ID						= "trace_id";
	final String LOG_EVENT_PARAM_LAST_TRACE_ID					= "last_trace_id";
	/**
	 * StatHelper writes event_type only when an EventType is given, always paired with
	 * event_target; the value is EventType.val().
	 */
	final String LOG_EVENT_PARAM_EVENT_TYPE						= "event_type";
	final String LOG_EVENT_PARAM_EVENT_TARGET					= "event_target";
	final String LOG_EVENT_PARAM_EVENT_VALUE					= "event_value";
	final String LOG_EVENT_PARAM_FORMAT 						= "event_value_format";
	final String LOG_EVENT_PARAM_POSITION						= "position";
	final String LOG_EVENT_PARAM_BYPASS							= "bypass";
	
	final String LOG_PARAM_INIT_TIME							= "init_time";

	final String LOG_PARAM_LAUNCH_TIME							= "sandbox_launch_time";

	//SDK以及插件版本
	final String LOG_PARAM_PLUGIN_EXT							= "plugin_ext";
	final String LOG_PARAM_PLUGIN_VER							= "plugin_version";
	final String LOG_PARAM_PLUGIN_HOST_VERSION					= "plugin_host_version";

    /** 登入票据*/
    final String LOG_PARAM_LOGIN_TICKET =  "ticket";
    /** 游戏支付功能热更替开关，如果不采用热更替方式，视为ok*/
	final String LOG_PARAM_HOT_FIX = "hotfix";
    /** 游戏管控的热更替补丁开关，如果不采用热更替方式，视为ok*/
	final String LOG_PARAM_HOT_FIX_PATCH = "hotfix_patch_ok";
    /** 游戏默认支付内容热更替开关，如果不采用热更替方式，视为ok*/
	final String LOG_PARAM_HOT_FIX_DEFAULT = "hotfix_default_ok";

    /** 游戏支付供货是否成功状态*/
	final String LOG_PARAM_PAY_PROVIDE_STATE = "provideState";
    /** 支付类型：所用的支付渠道*/
	final String LOG_PARAM_PAY_TYPE = "extendInfo";
    /** 充值金额*/
	final String LOG_PARAM_PAY_SAVE_VALUE = "saveValue";

    /** 游戏购买道具的ID*/
	final String LOG_PARAM_PAY_PRODUCT_ID = "productId";
    /** 游戏支付应用游戏的服务器分区id*/
	final String LOG_PARAM_PAY_ZONEID = "zoneId";

    /** 支付是否成功拉起*/
	final String LOG_PARAM_PAY_STATE = "payState";
    /** 支付返回的分类错误号*/
	final String LOG_PARAM_PAY_ERROR_CODE = "payErrorCode";

    /** 支付功能初始化状态*/
	final String LOG_PARAM_PAY_INIT_INFO = "payInfo";

	final String LOG_PARAM_PAY_TOKEN_TYPE = "tokenType";

	final String LOG_PARAM_PAY_CHANNEL = "payChannel";

	/** 游戏时长类型*/
	final String LOG_PARAM_GAMETIME_TYPE = "gameType";
}
