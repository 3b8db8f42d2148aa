package com.tencent.ysdk.module.share.impl;

/**
 * Result of a share. WeChat codes follow the app's answer; QQ and the board have their own.
 */
public class ShareRet {
    public static final int SUCCESS = 0;
    /**
     * Codes are grouped by thousand: 1xxx WeChat, 2xxx QQ, 3xxx the board.
     */
    public static final int ERR_WX_ERR_ERR_COMM = 1001;
    public static final int ERR_WX_ERR_USER_CANCEL = 1002;
    public static final int ERR_WX_ERR_SENT_FAILED = 1003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 1004;
    public static final int ERR_WX_ERR_UNSUPPORT = 1005;
    public static final int ERR_WX_ERR_UNKNOWN = 1006;
    public static final int ERR_QQ_ERR_COMM = 2001;
    public static final int ERR_QQ_ERR_USER_CANCEL = 2002;
    public static final int ERR_BBS_ERR_COMM = 3001;
    public static final int ERR_BBS_USER_CANCEL = 3002;

    /**
     * The names are sent to the server and to statistics as they are.
     */
    public enum ShareType {
        /**
         * Renaming a constant therefore changes what the server and statistics receive.
         */
        QQFriend, QZone, QQFriendURL, QZoneURL, WXFriend, WXTimeLine, WXFriendURL, WXTimeLineURL, BBS
    }

    /**
     * -1 until a result is set, so a fresh object never reads as SUCCESS.
     */
    public int retCode = -1;
    public String retMsg = "";
    public ShareType shareType;
    public String url = "";
    public String extInfo = "";
    public boolean isFromCap;
}
