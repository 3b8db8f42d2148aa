package com.tencent.ysdk.shell.framework.web;

import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Statistics of windows the SDK shows over the game other than its browser (windowType "4" is the
 * message-box tip).
 */
public class WebViewStatHelper {
    private static final String EVENT_OTHER_WINDOW_LOAD_TIME = "YSDK_WebView_OtherWindow_LoadTime";
    private static final String EVENT_OTHER_WINDOW_CLOSE = "YSDK_WebView_OtherWindow_Close";

    /** The url with the push message's ids as query parameters; a null url gives just those. */
    public static String appendPushID(String url, String pushId, String businessId) {
        return YSDKURLUtils.merge(url == null ? "" : url,
                "pushId=" + YSDKURLUtils.getUrlEncodeValue(pushId)
                        + "&bussinessId=" + YSDKURLUtils.getUrlEncodeValue(businessId));
    }

    /**
     * loadTime is sent as decimal text, e.g. 1234 ms gives "1234"; reported as a Show event.
     */
    public static void reportOtherWindowLoadTime(long spentMs, String url, String windowType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("windowType", windowType);
        params.put("loadTime", String.valueOf(spentMs));
        StatHelper.reportEventData(EVENT_OTHER_WINDOW_LOAD_TIME, 0, "", params, System.currentTimeMillis(), true,
                StatConstants.EventType.Show, url);
    }

    /** closeType 1: the button, 4: closed by itself after its delay. */
    public static void reportOtherWindowClose(String url, int closeType, String windowType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("windowType", windowType);
        // Sent as text, e.g. 4 gives "4"; reported as a Click event for every closeType.
        params.put("closeType", String.valueOf(closeType));
        StatHelper.reportEventData(EVENT_OTHER_WINDOW_CLOSE, 0, "", params, System.currentTimeMillis(), true,
                StatConstants.EventType.Click, url);
    }
}
