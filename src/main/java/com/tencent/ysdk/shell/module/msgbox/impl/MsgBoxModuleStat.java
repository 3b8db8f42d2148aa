/*
 * Sends each message-box event to StatHelper with the current time in milliseconds; the flag,
 * event type and last argument are the same for every event.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.Map;

/**
 * Message box events for the statistics module.
 */
public class MsgBoxModuleStat {

    public static void reportMsgBoxBasicEvent(String eventName, int ret, String msg, Map<String, String> params) {
        StatHelper.reportEventData(eventName, ret, msg, params, System.currentTimeMillis(), true,
                StatConstants.EventType.Default, "");
    }
}
