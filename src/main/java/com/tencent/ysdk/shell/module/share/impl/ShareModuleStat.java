/*
 * Builds analytics reports for link shares. Each report carries the stage (start or end), the
 * link, the share type's enum name and the message. It is sent through StatHelper under the H5
 * link-share event, together with the result code and flag.
 */
package com.tencent.ysdk.shell.module.share.impl;

import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;

/**
 * Reports of link shares: one when a share starts and one when its result comes back.
 */
public class ShareModuleStat {
    private static final String PARAM_STAGE = "stage";
    private static final String PARAM_URL = "url";
    private static final String PARAM_SHARE_TYPE = "shareType";
    private static final String PARAM_MSG = "msg";

    /**
     * True for exactly four link types: QQ friend, QZone, WeChat friend and WeChat timeline.
     */
    public static boolean isURLShareType(ShareRet ret) {
        return ret.shareType == ShareRet.ShareType.QQFriendURL
                || ret.shareType == ShareRet.ShareType.QZoneURL
                || ret.shareType == ShareRet.ShareType.WXFriendURL
                || ret.shareType == ShareRet.ShareType.WXTimeLineURL;
    }

    public static void reportH5URLshareStart(int ret, String url, ShareRet.ShareType shareType, String flag, String msg) {
        report("start", ret, url, shareType, flag, msg);
    }

    public static void reportH5URLshareEnd(int ret, String url, ShareRet.ShareType shareType, String flag, String msg) {
        report("end", ret, url, shareType, flag, msg);
    }

    private static void report(String stage, int ret, String url, ShareRet.ShareType shareType, String flag, String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(PARAM_STAGE, stage);
        params.put(PARAM_URL, url);
        // shareType must not be null, since name() is called on it; for example, WXFriendURL is
        // sent as the string WXFriendURL.
        params.put(PARAM_SHARE_TYPE, shareType.name());
        params.put(PARAM_MSG, msg);
        StatHelper.reportApiEventWithDeviceInfo(StatHelper.EVENT_H5_SHARE_URL, ret, flag, params);
    }
}
