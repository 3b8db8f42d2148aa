/*
 * Constant event names passed as eventName to StatApi.reportEvent, plus nested login-source codes
 * and pay-type holders. Of these, the shown code uses only EVENT_REPORT_ERROR, which
 * StatCommonParam.addExceptionParam sends when it fails to build its map. LoginEvent holds string
 * codes "0" to "6" that tell how a login happened. PayEvent keeps one static buy type shared by
 * every caller, where the last setBuyType call wins.
 */
package com.tencent.ysdk.shell.module.stat;

/**
 * <p>描述：日志Event</p>
 */
public class StatEvent
{

    /**
     * YSDK事件: SDK启动
     */
    public static final String EVENT_SDK_LAUNCH = "YSDK_System_Launch";
    /**
     * Sent by StatCommonParam.addExceptionParam when filling its parameters throws.
     */
    public static final String EVENT_REPORT_ERROR = "YSDK_Report_Error";
    public static final String EVENT_HTTP_REQUEST = "ysdkHttpRequest";
    public static final String EVENT_PLUGIN_REPORT = "YSDK_Plugin_Report";

    /**
     * 唤醒(APP被激活)
     */
    public static final String EVENT_WAKE_UP = "YSDK_Wake_Up";


    /**
     * 用户登录成功
     */
    public static final String EVENT_USER_LOGIN_SUCCESS = "YSDK_User_Login_Success";

    /**
     * 用户登录失败
     */
    public static final String EVENT_USER_LOGIN_FAIL = "YSDK_User_Login_Fail";

    /**
     * 微信登录Response
     */
    public static final String EVENT_WX_LOGIN_RESPONSE = "YSDK_Wx_Login_Response";

    /**
     * 支付相关事件
     */
    public static final String EVENT_PAY_SUCCESS = "YSDK_Pay_Success";
    public static final String EVENT_PAY_FAIL = "YSDK_Pay_Fail";
    public static final String EVENT_PAY_CANCEL = "YSDK_Pay_Cancel";
    public static final String EVENT_PAY_ERROR = "YSDK_Pay_Error";
    public static final String EVENT_PAY_INIT ="YSDK_Pay_Init";

    /**
     * 添加悬浮窗口
     */
    public static final String EVENT_ADD_FLOATING_WINDOW = "YSDK_Add_Floating_Window";

    /**
     * 显示悬浮窗口
     */
    public static final String EVENT_SHOW_FLOATING_WINDOW = "YSDK_Show_Floating_Window";

    
    /**
     * 用户注销登录
     */
    public static final String EVENT_USER_LOGOUT = "YSDK_User_Logout";
    
    /**
     * 角色信息
     */
    public static final String EVENT_ROLE_INFO = "YSDK_User_Role_Info";
    
    /**
     * 防沉迷
     */
    public static final String EVENT_ANTI_ADDICTION = "YSDK_Anti_Addiction";

    /**
     * 气泡显示
     */
    public static final String EVENT_BUBBLE_SHOW = "YSDK_Bubble_Show";

    /**
     * 气泡点击叉号隐藏
     */
    public static final String EVENT_BUBBLE_CLICK_FOR_HIDE = "YSDK_Bubble_Click_For_Close";

    public static final String EVENT_WEBVIEW_LOAD_ERROR = "YSDK_WEBVIEW_LOAD_ERROR";

    /**
     * 插件功能降级
     */
    public static final String EVENT_PLUGIN_DISABLE = "YSDK_Plugin_Disable";


    public static final String EVENT_REPORT_FAIL = "YSDK_Report_Fail";

    /**
     * Codes are numeric strings, so they can go straight into the string maps without conversion.
     */
    public static class LoginEvent
    {
        //默认
        public final static String LOGIN_STAT_PARAM_DEFAULT = "0";
        //首次登陆
        public final static String LOGIN_STAT_PARAM_FIRST_LOGIN = "1";
        //本地文件缓存
        public final static String LOGIN_STAT_PARAM_LOCAL_LOGIN = "2";
        //定时器刷新
        public final static String LOGIN_STAT_PARAM_TIMER_LOGIN = "3";
        //从启动器登录
        public final static String LOGIN_STAT_PARAM_LAUNCHER_LOGIN = "4";

        public final static String LOGIN_STAT_PARAM_SCAN_LOGIN = "5";

        public final static String LOGIN_STAT_PARAM_GUEST_LOGIN = "6";
    }

    public static class PayEvent
    {

        public final static String PAY_STAT_PARAM_RECHARGE = "recharge";

        public final static String PAY_STAT_PARAM_BUYGOODS = "buygoods";

        /**
         * Null until setBuyType is first called; it is a single static value, so concurrent pay
         * flows overwrite each other.
         */
        private static String mBuyType;

        /**
         * 支付类型 buygoods:购买道具
         *           recharge: 充值买货币
         *
         * @return 支付类型
         */
        public static String getBuyType()
        {
            return mBuyType;
        }

        /**
         * Any string is accepted; nothing checks it against PAY_STAT_PARAM_RECHARGE or
         * PAY_STAT_PARAM_BUYGOODS.
         */
        public static void setBuyType(String buyType)
        {
            mBuyType = buyType;
        }
    }
}
