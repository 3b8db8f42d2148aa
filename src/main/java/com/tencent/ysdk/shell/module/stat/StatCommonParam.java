/*
 * Builds the flat string maps of common fields that go with each stat report: user identity,
 * device, event, sequence, app, biz id, location and plugin blocks. Each add method takes a map
 * that may be null, creates a HashMap when it is, fills in its keys and returns that same map, so
 * calls can be chained and callers that pass null must use the return value. Most blocks catch
 * Throwable and pass the partly filled map to StatHelper.reportStatError, so a failing lookup
 * leaves out the keys after it instead of throwing. Three static fields are shared by all callers:
 * a cached application context, a sequence counter that addSequenceLogParams advances and
 * resetSequenceId puts back to 1, and a UUID persisted in SharedPreferences. addEventLogParams
 * packs its event-specific fields into a single URL-encoded string value; normalParam and
 * addExceptionParam are the public entry points that combine several blocks.
 */
package com.tencent.ysdk.shell.module.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKLifeCycle;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class StatCommonParam
{
    /**
     * Placeholder written for fields that are never collected here: IP, Wi-Fi BSSID and all five
     * location fields.
     */
    private static final String DEFAULT_VAL                              = "-1";
    private static final String YSDK_STAT_CONFIG                         = "YSDK_STAT_CONFIG";
    // key
    private static final String YSDK_UUID                                = "uuid";
    /**
     * Filled lazily by getApplicationContext.
     */
    private static Context             mApplicationContext;
    /**
     * addSequenceLogParams writes the current value and then increments it; resetSequenceId sets
     * it back to 1.
     */
    private static int   mParamSequence                    = 1;
    /**
     * In-memory copy of the persisted UUID; empty means it has not been loaded or generated yet.
     */
    private static String mUUID = "";

    /**
     * 增加用户账号相关信息
     *
     * @param paramsMap 之前公共参数Map
     * @return 整体的公共参数Map
     */
    protected static Map<String, String> addUserLogParams(Map<String, String> paramsMap, String openId,
                                                          int platform)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        // If any lookup throws, the keys written before the failure stay in the map and the map is
        // still returned.
        try
        {
            addUserLogParamsInner(paramsMap,openId,platform);
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }

        return paramsMap;
    }

    private static void addUserLogParamsInner(Map<String, String> paramsMap, String openId, int platform){
        String inOpenId = openId;
        int inPlatform = platform;
        // With an empty openId, both open ID and platform come from the saved login record, so the
        // platform argument is ignored. normalParam passes "" and 0, so it always takes this path.
        if (TextUtils.isEmpty(openId))
        {
            UserLoginRet record = UserApi.getInstance().getLoginRecord();
            inOpenId = record.open_id;
            inPlatform = record.platform;
        }
        // Maps the platform to a login type: 1 gives "qq", 2 gives "wx", 7 gives "guest", and any
        // other value is written as its decimal string, for example 5 gives "5". Every branch also
        // writes the open ID.
        switch (inPlatform){
            case 1:
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_OPENID, inOpenId);
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_TYPE, "qq");
                break;
            case 2:
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_OPENID, inOpenId);
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_TYPE, "wx");
                break;
            case 7:
                // 游客登录
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_TYPE, "guest");
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_OPENID, inOpenId);
                break;
            default:
                //如果用其它方式登录，则填写登录方式的值
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_TYPE, String.valueOf(inPlatform));
                paramsMap.put(StatInterface.LOG_USER_PARAM_LOGIN_OPENID, inOpenId);
                break;
        }

        // The user ID field repeats the open ID.
        paramsMap.put(StatInterface.LOG_USER_PARAM_USER_ID, inOpenId);
        paramsMap.put(StatInterface.LOG_PARAM_QIMEI, StatApi.getQImei());
        paramsMap.put(StatInterface.LOG_PARAM_QIMEI_36, DeviceUtils.getQImei36());
        paramsMap.put(StatInterface.LOG_PARAM_IMEI, StatApi.getInstance().getIMEI());
        String[] imeis = DeviceUtils.getImeis(YSDKSystem.getInstance().getApplicationContext());
        String imei1 = null;
        String imei2 = null;
        // Each slot is filled only if the array is long enough: a one-element array sets imei1 and
        // leaves imei2 null, and a null array leaves both null.
        if (imeis != null && imeis.length > 0) {
            imei1 = imeis[0];
        }
        if (imeis != null && imeis.length > 1) {
            imei2 = imeis[1];
        }
        // HashMap accepts null values, so absent IMEIs are stored as null entries rather than
        // being left out.
        paramsMap.put(StatInterface.LOG_USER_PARAM_IMEI1, imei1);
        paramsMap.put(StatInterface.LOG_USER_PARAM_IMEI2, imei2);
        paramsMap.put(StatInterface.LOG_USER_PARAM_IMSI1, DeviceUtils.getImsi(getApplicationContext()));
        paramsMap.put(StatInterface.LOG_USER_PARAM_MAC, DeviceUtils.getMacAddress(getApplicationContext()));
        // The UUID is generated once and then persisted, so it stays the same across reports and
        // restarts until the app's preferences are cleared.
        paramsMap.put(StatInterface.LOG_USER_PARAM_UUID, getUUID(getApplicationContext()));
        paramsMap.put(StatInterface.LOG_USER_PARAM_OAID, DeviceUtils.getOAID()); // APP的oaid
        // Always stored as an explicit null value.
        paramsMap.put(StatInterface.LOG_USER_PARAM_GUID, null); // APP的引擎guid, 暂为空
        paramsMap.put(StatInterface.LOG_USER_PARAM_COUNTRY, Locale.getDefault().getCountry());
        paramsMap.put(StatInterface.LOG_USER_PARAM_TIME_ZONE, TimeZone.getDefault().getID());
        paramsMap.put(StatInterface.LOG_USER_PARAM_YYBINSTALLED, StatApi.getYYBInstallState()); // 应用宝安装状态
    }

    /**
     * 增加设备相关信息
     *
     * @param paramsMap 之前公共参数Map
     * @return 整体的公共参数Map
     */
    protected static Map<String, String> addDeviceLogParams(Map<String, String> paramsMap)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        // The keys are written in order, so if a call such as getNetworkType throws, every key
        // after it (brand, model, session fields and so on) is missing from the result.
        try
        {
            // SDK版本字段
            paramsMap.put(StatInterface.EVENT_PARAM_SDK_VERSION, YSDKSystem.getInstance().getVersion());
            // The SDK version, original version and YSDK version fields all get the same
            // getVersion value.
            paramsMap.put(StatInterface.EVENT_PARAM_SDK_ORIGINAL_VERSION, YSDKSystem.getInstance().getVersion());
            // 设备实体特征字段
            paramsMap.put(StatInterface.LOG_PARAM_ANDROID_ID_PHONE, DeviceUtils.getAndroidId(YSDKSystem.getInstance().getApplicationContext()));
            paramsMap.put(StatInterface.LOG_PARAM_ANDROID_ID_SDCARD, DeviceUtils.getAndroidIdInSdCard(YSDKSystem.getInstance().getApplicationContext()));

            // IP and BSSID are always sent as the "-1" placeholder, never real values.
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_IP, DEFAULT_VAL);
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_LOCALE, Locale.getDefault().toString());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_NETWORK_TYPE, APNUtil.getNetworkType(getApplicationContext()));
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_WIFI_BSSID, DEFAULT_VAL);

            // 设备属性类字段
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_BRAND, DeviceUtils.getBrand());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_MODEL, DeviceUtils.getModel());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_RESOLUTION, DeviceUtils.getAbsolutelyResolution(getApplicationContext()));
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_DPI, String.valueOf(DeviceUtils.getDpi(getApplicationContext())));

            // 设备特征类字段
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_OS_TYPE, "android");
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_OS_VERSION, DeviceUtils.getSystemVersion());

            //客户端类字段（SDK）
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_YSDK_VERSION, YSDKSystem.getInstance().getVersion());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_MEDIA_TYPE, PackageUtils.getPackageName(getApplicationContext())); // 游戏包名
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_MEDIA_VERSION, PackageUtils.getAppVersionName(getApplicationContext())); // 游戏版本号
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_MEDIA_CHANNEL, YSDKSystem.getInstance().getChannelId());
            //会话信息
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_SESSION_ID, YSDKLifeCycle.getSessionId());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_SESSION_START_TIME, YSDKLifeCycle.getSessionStartTime());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_LAST_SESSION_ID, YSDKLifeCycle.getLastSessionId());
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_SN, StatApi.getSN()); // 设备序列号
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }
        return paramsMap;
    }

    /**
     * 增加事件相关信息
     *
     * @param paramsMap   请求参数
     * @param eventCode   (必须)事件编码
     * @param eventTime   事件发生时间(时间戳)
     * @param failCode    (必须)事件码
     * @param detailMsg   (必须)错误信息（如果有的话）
     * @param eventParams 事件具体的参数,相关的数值上报(Map中的的键值对中,key键和value值都尽量用英文,格式为:Map<String,String> eventParams)
     * @return 整体的公共参数Map
     */
    protected static Map<String, String> addEventLogParams(Map<String, String> paramsMap, String eventCode,
                                                           long eventTime, int failCode, String detailMsg,
                                                           int openIdtype, Map<String, String> eventParams)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        try
        {
            // 事件具体数据
            paramsMap.put(StatInterface.LOG_EVENT_PARAM_EVENT_CODE, eventCode); // 事件编码
            paramsMap.put(StatInterface.LOG_EVENT_PARAM_EVENT_TIME, String.valueOf(eventTime)); // 事件发生时间(时间戳)
            // A null eventParams is replaced; otherwise the caller's own map is changed by having
            // device, CPU, error, app id and app fields added to it.
            if (eventParams == null)
                eventParams = new HashMap<>();
            eventParams.put(StatInterface.LOG_DEVICE_PARAM_ARCHITECTURE, DeviceUtils.getCPUArchitecture());
            eventParams.put(StatInterface.LOG_DEVICE_PARAM_IS_64BIT, String.valueOf(DeviceUtils.getIs64bit()));
            eventParams.put(StatInterface.LOG_DEVICE_PARAM_CPU_MODEL, DeviceUtils.getCpuName());
            eventParams.put(StatInterface.LOG_DEVICE_PARAM_CPU_CORE_NUMBER, String.valueOf(DeviceUtils.getCpuCoreNumber()));
            // For example, a failCode of -1 becomes "-1".
            eventParams.put(StatInterface.EVENT_PARAM_ERRORCODE, "" + failCode);
            eventParams.put(StatInterface.EVENT_PARAM_DETAILMSG, detailMsg);
            String appId;
            // Only WX uses the WX app id; QQ and every other platform value fall back to the QQ
            // app id.
            if (ePlatform.WX.val() == openIdtype)
                appId = YSDKSystem.getInstance().getWXAppId();
            else if (ePlatform.QQ.val() == openIdtype)
                appId = YSDKSystem.getInstance().getQQAppId();
            else
                appId = YSDKSystem.getInstance().getQQAppId();
            eventParams.put(StatInterface.LOG_PARAM_APPID, appId);
            eventParams.put(StatInterface.LOG_PARAM_OPEN_PLATFORM_ID, YSDKSystem.getInstance().getQQAppId());
            // App fields go into eventParams rather than paramsMap, so they are sent inside the
            // packed event value.
            addAppLogParams(eventParams);
            // All event fields end up as one encoded string under a single key, not as separate
            // top-level keys.
            paramsMap.put(StatInterface.LOG_EVENT_PARAM_EVENT_VALUE, generateParams(eventParams)); // 事件数值
            paramsMap.put(StatInterface.LOG_EVENT_PARAM_FORMAT, "1");
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }

        return paramsMap;
    }

    /**
     * Each key and value goes through getUrlEncodeValue and is joined as key=value pairs separated
     * by "&". The joined string is then encoded once more and ";" is appended, so keys and values
     * are encoded twice and the separators once. Pair order follows the map's own iteration order,
     * and an empty map yields the encoding of "" followed by ";".
     */
    private static String generateParams(@NonNull Map<String, String> params){
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, String> entry : params.entrySet())
        {
            if (entry != null)
            {
                if(isFirst){
                    stringBuilder.append(YSDKURLUtils.getUrlEncodeValue(entry.getKey()));
                    stringBuilder.append("=");
                    stringBuilder.append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
                    isFirst = false;
                }else {
                    stringBuilder.append("&").append(YSDKURLUtils.getUrlEncodeValue(entry.getKey())).append("=").append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
                }
            }
        }
        return YSDKURLUtils.getUrlEncodeValue(stringBuilder.toString()) + ";";
    }

    /**
     * 增加日志序列信息
     *
     * @param paramsMap 公共参数Map
     */
    protected static Map<String, String> addSequenceLogParams(Map<String, String> paramsMap)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        // A random UUID with its four dashes removed, giving 32 hex characters that identify this
        // log entry.
        final String log_id = UUID.randomUUID().toString().replace("-", "");
        // Post-increment: the first call after a reset writes "1" and leaves the counter at 2.
        // This method has no try/catch, so exceptions reach the caller.
        paramsMap.put(StatInterface.LOG_PARAM_SEQUENCE, String.valueOf(mParamSequence++));
        paramsMap.put(StatInterface.LOG_PARAM_REPORT_TYPE, "0");
        paramsMap.put(StatInterface.LOG_PARAM_LOG_ID, log_id);
        paramsMap.put(StatInterface.LOG_PARAM_LOG_VERSION, YSDKSystem.getInstance().getVersion());
        return paramsMap;
    }

    /**
     * 增加App相关信息
     *
     * @param paramsMap 公共参数Map
     */
    protected static Map<String, String> addAppLogParams(Map<String, String> paramsMap)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        // No try/catch here: a null application context throws NullPointerException to the caller.
        // addEventLogParams catches it, but direct callers do not.
        paramsMap.put(StatInterface.LOG_APP_PARAM_PACKAGE_NAME, getApplicationContext().getPackageName());
        paramsMap.put(StatInterface.LOG_APP_PARAM_CHANNELID, YSDKSystem.getInstance().getChannelId());
        paramsMap.put(StatInterface.LOG_APP_PARAM_APP_NAME, PackageUtils.getAppName(getApplicationContext()));
        paramsMap.put(StatInterface.LOG_APP_PARAM_APP_VERSION, PackageUtils.getAppVersionName(getApplicationContext()));
        paramsMap.put(StatInterface.LOG_PARAM_GAME_VERSION_NAME, YSDKSystem.getInstance().getGameVersionName());
        paramsMap.put(StatInterface.LOG_PARAM_GAME_VERSION_CODE, String.valueOf(YSDKSystem.getInstance().getGameVersionCode()));
        return paramsMap;
    }

    /**
     * 增加bizId
     *
     * @param paramsMap 公共参数Map
     */
    protected static Map<String, String> addBizId(Map<String, String> paramsMap)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        paramsMap.put(StatInterface.LOG_PARAM_BIZ_ID, "ysdk");
        paramsMap.put(StatInterface.LOG_PARAM_OPEN_PLATFORM_ID, YSDKSystem.getInstance().getQQAppId());
        return paramsMap;
    }

    protected static Map<String, String> addNormalParam(
            int failCode,
            String detailMsg,
            int openIdtype,
            String openid,
            Map<String, String> paramsMap)
    {

        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        // String concatenation turns the ints into decimal text, for example platform 2 becomes
        // "2".
        paramsMap.put(StatInterface.LOG_PARAM_PLATFORM, "" + openIdtype);
        paramsMap.put(StatInterface.EVENT_PARAM_ERRORCODE, "" + failCode);
        paramsMap.put(StatInterface.EVENT_PARAM_DETAILMSG, detailMsg);

        paramsMap.put(StatInterface.EVENT_PARAM_SDK_TAG, YSDKSystem.getInstance().getTag());
        paramsMap.put(StatInterface.EVENT_PARAM_SDK_ORIGINAL_TAG, YSDKSystem.getInstance().getTag());
        // Milliseconds since the epoch at the time this block is built, not the time of the event.
        paramsMap.put(StatInterface.LOG_PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis()));
        String appId;
        // Chooses the app id by the same rule as addEventLogParams: WX gets the WX app id, and
        // everything else gets the QQ app id.
        if (ePlatform.WX.val() == openIdtype)
            appId = YSDKSystem.getInstance().getWXAppId();
        else if (ePlatform.QQ.val() == openIdtype)
            appId = YSDKSystem.getInstance().getQQAppId();
        else
            appId = YSDKSystem.getInstance().getQQAppId();
        paramsMap.put(StatInterface.LOG_PARAM_APPID, appId);
        // Concatenating with "" turns a null openid into the literal string "null" rather than a
        // null value.
        paramsMap.put(StatInterface.LOG_PARAM_OPEN_ID, "" + openid);
        return paramsMap;
    }

    /**
     * 增加地区信息
     *
     * @param paramsMap 公共参数Map
     */
    protected static Map<String, String> addLocationLogParams(Map<String, String> paramsMap)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        try
        {
            // All five location fields are always "-1"; no location is read.
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_LONGITUDE, DEFAULT_VAL);
            paramsMap.put(StatInterface.LOG_DEVICE_PARAM_LATITUDE, DEFAULT_VAL);
            paramsMap.put(StatInterface.LOG_USER_PARAM_PROVINCE, DEFAULT_VAL);
            paramsMap.put(StatInterface.LOG_USER_PARAM_CITY, DEFAULT_VAL);
            paramsMap.put(StatInterface.LOG_USER_PARAM_DISTRICT, DEFAULT_VAL);
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }

        return paramsMap;
    }

    /**
     * 增加插件相关的Map
     *
     * @param paramsMap 之前的公共参数Map
     * @return 整体的公共参数Map
     */
    protected static Map<String, String> addPluginParams(Map<String, String> paramsMap)
    {
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        try
        {
            paramsMap.put(StatInterface.LOG_PARAM_PLUGIN_VER, String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            // The host version is always "1"; only the plugin version is looked up.
            paramsMap.put(StatInterface.LOG_PARAM_PLUGIN_HOST_VERSION, String.valueOf(1));
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }
        return paramsMap;
    }

    protected static Context getApplicationContext()
    {
        // Only a non-null context is cached, so if YSDKSystem returns null, the next call asks
        // again.
        if (mApplicationContext == null)
        {
            mApplicationContext = YSDKSystem.getInstance().getApplicationContext();
        }
        return mApplicationContext;
    }

    /**
     * Adds the device, user and app blocks in that order. Passing "" and 0 to the user block makes
     * it take identity from the login record.
     */
    public static HashMap<String,String> normalParam(HashMap<String, String> map){
        if(map == null) map = new HashMap<>();
        addDeviceLogParams(map);
        addUserLogParams(map,"",0);
        addAppLogParams(map);
        return map;
    }

    public static Map<String,String> addExceptionParam(Map<String, String> reportParam){
        if(reportParam == null) reportParam = new HashMap<>();
        // Catches Exception only, not Error. On failure it sends EVENT_REPORT_ERROR through
        // StatApi, in real time, with -1 for time and size and the partly filled map, then still
        // returns that map.
        try{
            addBizId(reportParam);
            addSequenceLogParams(reportParam);
            reportParam.put(StatInterface.LOG_APP_PARAM_APP_NAME,PackageUtils.getAppName(getApplicationContext()));
            reportParam.put(StatInterface.LOG_DEVICE_PARAM_MEDIA_TYPE, PackageUtils.getPackageName(getApplicationContext())); // 游戏包名
            reportParam.put(StatInterface.LOG_DEVICE_PARAM_MEDIA_VERSION, PackageUtils.getAppVersionName(getApplicationContext())); // 游戏版本号
            reportParam.put(StatInterface.LOG_DEVICE_PARAM_MEDIA_CHANNEL, YSDKSystem.getInstance().getChannelId());
            //会话信息
            reportParam.put(StatInterface.LOG_DEVICE_PARAM_SESSION_ID, YSDKLifeCycle.getSessionId());
            reportParam.put(StatInterface.LOG_DEVICE_PARAM_SESSION_START_TIME,YSDKLifeCycle.getSessionStartTime());
            reportParam.put(StatInterface.LOG_DEVICE_PARAM_LAST_SESSION_ID,YSDKLifeCycle.getLastSessionId());
        }catch (Exception e){
            StatApi.getInstance().reportEvent(StatEvent.EVENT_REPORT_ERROR,false,-1,-1,reportParam,null,true);
        }

        return reportParam;
    }

    public static void resetSequenceId(){
        mParamSequence = 1;
    }


    private static String getUUID(Context context)
    {
        try
        {
            // SharedPreferences is read only while mUUID is empty; after that the in-memory value
            // is returned directly.
            if (TextUtils.isEmpty(mUUID))
            {
                final SharedPreferences sharedPreferences = context.getSharedPreferences(YSDK_STAT_CONFIG, Context.MODE_PRIVATE);
                if (sharedPreferences.contains(YSDK_UUID))
                {
                    //sharedPreference 内查找
                    mUUID = sharedPreferences.getString(YSDK_UUID, "");
                }
                if (TextUtils.isEmpty(mUUID))
                {
                    // Runs when no value is stored or the stored value is empty. The new
                    // 32-character id is saved with apply, which writes asynchronously while mUUID
                    // is usable right away.
                    mUUID = UUID.randomUUID().toString().replace("-", "");

                    // update sharedpreference
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(YSDK_UUID, mUUID);
                    editor.apply();
                }
            }
        }
        catch (Exception e)
        {
            // On failure the current mUUID is returned, which may still be "".
            StatHelper.reportStatError(null, e);
        }

        return mUUID;
    }
}
