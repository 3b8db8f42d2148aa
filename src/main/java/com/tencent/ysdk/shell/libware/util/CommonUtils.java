package com.tencent.ysdk.shell.libware.util;

public class CommonUtils {

    /** The message logged when an API is called while its module is not loaded. */
    public static String getCommonNotifyMsg(String apiName) {
        // For apiName "pay": "YSDK module for pay is not loaded, call ignored".
        return "YSDK module for " + apiName + " is not loaded, call ignored";
    }
}
