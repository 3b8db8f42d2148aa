package com.tencent.ysdk.shell.module.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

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

/**
 * Builds flat String maps of report parameters. Each add* method puts into the map it is given and
 * returns it. When given null, it creates a new map, so callers must use the return value.
 */
public class StatCommonParam
{
    private static final String DEFAULT_VAL                              = "-1";
    private static final String YSDK_STAT_CONFIG                         = "YSDK_STAT_CONFIG";
    // key
    private static final String YSDK_UUID                                = "uuid";
    private static Context             mApplicationContext;
    /**
     * Per-process counter written into "sequence". It starts at 1, rises by one per
     * addSequenceLogParams call and goes back to 1 through resetSequenceId.
     */
    private static int   mParamSequence                    = 1;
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
        // A null map is replaced here. A caller passing null only sees the result through the
        // return value.
        if (paramsMap == null)
        {
            paramsMap = new HashMap<>();
        }
        try
        {
            // A failure part-way keeps the keys already put and is reported, not thrown.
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
        // With an empty openId, both the id and the platform come from the login record, and the
        // platform argument is ignored.
        if (TextUtils.isEmpty(openId))
        {
            UserLoginRet record = UserApi.getInstance().getLoginRecord();
            inOpenId = record.open_id;
            inPlatform = record.platform;
        }
        // Platform 1 maps to "qq", 2 to "wx" and 7 to "guest". Any other value is sent as its
        // number, e.g. 0 gives login_type "0".
        switch (inPlatform){
            case 1:
                paramsMap.put("login_id", inOpenId);
                paramsMap.put("login_type", "qq");
                break;
            case 2:
                paramsMap.put("login_id", inOpenId);
                paramsMap.put("login_type", "wx");
                break;
            case 7:
                // 游客登录
                paramsMap.put("login_type", "guest");
                paramsMap.put("login_id", inOpenId);
                break;
            default:
                //如果用其它方式登录，则填写登录方式的值
                paramsMap.put("login_type", String.valueOf(inPlatform));
                paramsMap.put("login_id", inOpenId);
                break;
        }

        // user_id always carries the same id as login_id.
        paramsMap.put("user_id", inOpenId);
        paramsMap.put("qimei", StatApi.getQImei());
        paramsMap.put("qimei36", DeviceUtils.getQImei36());
        paramsMap.put("imei", StatApi.getInstance().getIMEI());
        String[] imeis = DeviceUtils.getImeis(YSDKSystem.getInstance().getApplicationContext());
        String imei1 = null;
        String imei2 = null;
        // Missing slots are put as null. A one-entry array gives imei1 = imeis[0] and imei2 =
        // null.
        if (imeis != null && imeis.length > 0) {
            imei1 = imeis[0];
        }
        if (imeis != null && imeis.length > 1) {
            imei2 = imeis[1];
        }
        paramsMap.put("imei1", imei1);
        paramsMap.put("imei2", imei2);
        paramsMap.put("imsi1", DeviceUtils.getImsi(getApplicationContext()));
        paramsMap.put("mac", DeviceUtils.getMacAddress(getApplicationContext()));
        // The uuid is kept in shared preferences, so it stays the same across launches of this
        // install.
        paramsMap.put("uuid", getUUID(getApplicationContext()));
        paramsMap.put("oaid", DeviceUtils.getOAID()); // APP的oaid
        paramsMap.put("guid", null); // APP的引擎guid, 暂为空
        paramsMap.put("country", Locale.getDefault().getCountry());
        paramsMap.put("timezone", TimeZone.getDefault().getID());
        paramsMap.put("yyb_installed", StatApi.getYYBInstallState()); // 应用宝安装状态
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
        try
        {
            // SDK版本字段
            paramsMap.put("sdk_version", YSDKSystem.getInstance().getVersion());
            // Both version keys carry the same value.
            paramsMap.put("sdk_o_version", YSDKSystem.getInstance().getVersion());
            // 设备实体特征字段
            paramsMap.put("android_id", DeviceUtils.getAndroidId(YSDKSystem.getInstance().getApplicationContext()));
            paramsMap.put("android_id_sdcard", DeviceUtils.getAndroidIdInSdCard(YSDKSystem.getInstance().getApplicationContext()));

            // ip and wifi_bssid are fixed to "-1" and never read from the device.
            paramsMap.put("ip", DEFAULT_VAL);
            paramsMap.put("locale", Locale.getDefault().toString());
            paramsMap.put("network_type", APNUtil.getNetworkType(getApplicationContext()));
            paramsMap.put("wifi_bssid", DEFAULT_VAL);

            // 设备属性类字段
            paramsMap.put("brand", DeviceUtils.getBrand());
            paramsMap.put("model", DeviceUtils.getModel());
            paramsMap.put("resolution", DeviceUtils.getAbsolutelyResolution(getApplicationContext()));
            paramsMap.put("dpi", String.valueOf(DeviceUtils.getDpi(getApplicationContext())));

            // 设备特征类字段
            paramsMap.put("os_type", "android");
            paramsMap.put("os_version", DeviceUtils.getSystemVersion());

            //客户端类字段（SDK）
            paramsMap.put("ysdk_version", YSDKSystem.getInstance().getVersion());
            paramsMap.put("media_type", PackageUtils.getPackageName(getApplicationContext())); // 游戏包名
            paramsMap.put("media_version", PackageUtils.getAppVersionName(getApplicationContext())); // 游戏版本号
            paramsMap.put("media_channel", YSDKSystem.getInstance().getChannelId());
            //会话信息
            paramsMap.put("session_id", YSDKLifeCycle.getSessionId());
            paramsMap.put("session_start_time", YSDKLifeCycle.getSessionStartTime());
            paramsMap.put("last_session_id", YSDKLifeCycle.getLastSessionId());
            paramsMap.put("sn", StatApi.getSN()); // 设备序列号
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
            paramsMap.put("event_code", eventCode); // 事件编码
            paramsMap.put("event_time", String.valueOf(eventTime)); // 事件发生时间(时间戳)
            // A caller-supplied eventParams map is modified by the puts below.
            if (eventParams == null)
                eventParams = new HashMap<>();
            eventParams.put("architecture", DeviceUtils.getCPUArchitecture());
            eventParams.put("is_64ibt", String.valueOf(DeviceUtils.getIs64bit()));
            eventParams.put("cpu_model", DeviceUtils.getCpuName());
            eventParams.put("cpu_core_number", String.valueOf(DeviceUtils.getCpuCoreNumber()));
            // failCode and detailMsg go into the nested event_value, not into the top-level map.
            eventParams.put("param_FailCode", "" + failCode);
            eventParams.put("detail_msg", detailMsg);
            String appId;
            // Type 2 uses the WeChat app id. Every other value, including 1, uses the QQ app id.
            if (2 == openIdtype)
                appId = YSDKSystem.getInstance().getWXAppId();
            else if (1 == openIdtype)
                appId = YSDKSystem.getInstance().getQQAppId();
            else
                appId = YSDKSystem.getInstance().getQQAppId();
            eventParams.put("appid", appId);
            eventParams.put("open_platform_id", YSDKSystem.getInstance().getQQAppId());
            // App fields land inside event_value, not at top level.
            addAppLogParams(eventParams);
            // Encoded once per key and value, then the joined string is encoded again and ";" is
            // appended. So "&" and "=" appear escaped in the sent value.
            paramsMap.put("event_value", generateParams(eventParams)); // 事件数值
            paramsMap.put("event_value_format", "1");
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }

        return paramsMap;
    }

    private static String generateParams(@NonNull Map<String, String> params){
        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        // Entry order follows map iteration, so with a HashMap the pair order is not fixed.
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
        // 36-character UUID minus its 4 hyphens gives a 32-character id.
        final String log_id = UUID.randomUUID().toString().replace("-", "");
        // Post-increment: the first report after start or reset carries "1".
        paramsMap.put("sequence", String.valueOf(mParamSequence++));
        paramsMap.put("report_type", "0");
        paramsMap.put("log_id", log_id);
        paramsMap.put("log_version", YSDKSystem.getInstance().getVersion());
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
        paramsMap.put("package_name", getApplicationContext().getPackageName());
        paramsMap.put("channel_id", YSDKSystem.getInstance().getChannelId());
        paramsMap.put("app_name", PackageUtils.getAppName(getApplicationContext()));
        paramsMap.put("app_version", PackageUtils.getAppVersionName(getApplicationContext()));
        paramsMap.put("appVersionName", YSDKSystem.getInstance().getGameVersionName());
        paramsMap.put("appVersionCode", String.valueOf(YSDKSystem.getInstance().getGameVersionCode()));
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
        paramsMap.put("biz_id", "ysdk");
        paramsMap.put("open_platform_id", YSDKSystem.getInstance().getQQAppId());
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
        paramsMap.put("paltform", "" + openIdtype);
        paramsMap.put("param_FailCode", "" + failCode);
        paramsMap.put("detail_msg", detailMsg);

        paramsMap.put("sdk_tag", YSDKSystem.getInstance().getTag());
        paramsMap.put("sdk_o_tag", YSDKSystem.getInstance().getTag());
        paramsMap.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String appId;
        if (2 == openIdtype)
            appId = YSDKSystem.getInstance().getWXAppId();
        else if (1 == openIdtype)
            appId = YSDKSystem.getInstance().getQQAppId();
        else
            appId = YSDKSystem.getInstance().getQQAppId();
        paramsMap.put("appid", appId);
        // The string concatenation turns a null openid into "null".
        paramsMap.put("open_id", "" + openid);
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
            // Location fields are always "-1". Nothing is read from the device.
            paramsMap.put("longitude", DEFAULT_VAL);
            paramsMap.put("latitude", DEFAULT_VAL);
            paramsMap.put("province", DEFAULT_VAL);
            paramsMap.put("city", DEFAULT_VAL);
            paramsMap.put("district", DEFAULT_VAL);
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
            paramsMap.put("plugin_version", String.valueOf(PluginManager.getInstance().getLoadedPluginVersion()));
            // The host version is fixed at 1.
            paramsMap.put("plugin_host_version", String.valueOf(1));
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(paramsMap, e);
        }
        return paramsMap;
    }

    protected static Context getApplicationContext()
    {
        // Cached on first success. If the system context is still null, the lookup is tried again
        // next time.
        if (mApplicationContext == null)
        {
            mApplicationContext = YSDKSystem.getInstance().getApplicationContext();
        }
        return mApplicationContext;
    }

    /**
     * Order matters: later puts overwrite earlier keys. The empty openId makes the user fields
     * come from the login record.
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
        try{
            addBizId(reportParam);
            addSequenceLogParams(reportParam);
            reportParam.put("app_name",PackageUtils.getAppName(getApplicationContext()));
            reportParam.put("media_type", PackageUtils.getPackageName(getApplicationContext())); // 游戏包名
            reportParam.put("media_version", PackageUtils.getAppVersionName(getApplicationContext())); // 游戏版本号
            reportParam.put("media_channel", YSDKSystem.getInstance().getChannelId());
            //会话信息
            reportParam.put("session_id", YSDKLifeCycle.getSessionId());
            reportParam.put("session_start_time",YSDKLifeCycle.getSessionStartTime());
            reportParam.put("last_session_id",YSDKLifeCycle.getLastSessionId());
        }catch (Exception e){
            // On failure, the partly filled map is sent as an error event and is still returned.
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
            // Order: memory cache, then preferences, then a new 32-character id that is stored.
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
                    mUUID = UUID.randomUUID().toString().replace("-", "");

                    // update sharedpreference
                    final SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(YSDK_UUID, mUUID);
                    // apply() writes asynchronously. mUUID is already set, so this process sees
                    // the id at once.
                    editor.apply();
                }
            }
        }
        catch (Exception e)
        {
            // On failure mUUID may still be "", and that is what is returned.
            StatHelper.reportStatError(null, e);
        }

        return mUUID;
    }
}
