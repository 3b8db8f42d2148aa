/*
 * Turns the message-push reply into a map of MsgItem objects keyed by message id, plus an optional
 * pay message and a pay-enable flag. parseJson keeps the raw text and lets the base class read the
 * return code. Only when ret is 0 does it read the data array and the pay_data object. Each JSON
 * object passes through generateMsgItem, which supplies a default for any missing key, so partial
 * objects still produce complete items.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMsgListResponse extends HttpResponse {
	private static final String PARAM_ACTION_AFTER_CLOSE = "action_after_close";
	private static final String PARAM_ACTION_TEXT = "text";
	private static final String PARAM_ACTION_TYPE = "type";
	private static final String PARAM_BG_PIC_URL = "bg_pic_url";
	private static final String PARAM_BUSSINESS_ID = "bussiness_id";
	private static final String PARAM_DATA = "data";
	private static final String PARAM_END_TIME = "end_time";
	private static final String PARAM_H5_URL = "h5_url";
	private static final String PARAM_MESSAGE_ID = "message_id";
	private static final String PARAM_MESSAGE_TYPE = "message_type";
	private static final String PARAM_PAY_DATA = "pay_data";
	private static final String PARAM_PAY_ENABLE = "pay_enable";
	private static final String PARAM_PUSH_BUTTON_TEXT = "push_button_text";
	private static final String PARAM_PUSH_BUTTON_URL = "push_button_url";
	private static final String PARAM_SHOW_AFTER_SEC = "show_after_sec";
	private static final String PARAM_SHOW_DELAY_SEC = "show_delay_sec";
	private static final String PARAM_SHOW_FREQUENCY = "show_frequency";
	private static final String PARAM_SHOW_TYPE = "show_type";
	private static final String PARAM_TEXT = "text";
	private static final String PARAM_TITLE = "title";
	/**
	 * Stays true when pay_data is missing or fails to parse; it becomes false when pay_data parses
	 * and pay_enable is anything but "1", including missing.
	 */
	public boolean isPayEnable = true;
	/**
	 * Non-null only after pay_data parsed as an object.
	 */
	public MsgItem payMsg = null;
	private String mSourceData = "";
	

	/**
	 * Keyed by message_id, so a later entry with the same id replaces an earlier one, and entries
	 * without an id share the key "".
	 */
	public HashMap<String, MsgItem> msgList = new HashMap<String, MsgItem>();

	public GetMsgListResponse() {
	}


	public void parseJson(SafeJSONObject json) {
		// Stored before the ret check, so getSourceData returns the raw reply even for an error
		// code.
		this.mSourceData = json.toString();
		super.parseBaseJson(json);
		// On a non-zero ret only a warning is logged: msgList stays empty, payMsg null and
		// isPayEnable true.
		if (this.ret == 0) {
			parseMsgListResponseJson(json);
		} else {
			Logger.w("YSDK MSGBOX", json.toString());
		}
	}

	private void parseMsgListResponseJson(SafeJSONObject json) {
		parseDataFromJson(json);
		parsePayDataFromJson(json);
	}

	private boolean parseDataFromJson(SafeJSONObject json) {
		if (!json.has(PARAM_DATA)) {
			Logger.w("YSDK MSGBOX", json.toString());
			return false;
		}
		try {
			// data is read as text and parsed again as an array; text that is not an array throws
			// here before any entry is added, so the method returns false with msgList unchanged.
			JSONArray dataArray = new JSONArray(json.optString(PARAM_DATA));
			int dataSize = dataArray.length();
			for (int i = 0; i < dataSize; i++) {
				// Elements that are not JSON objects give null here and are skipped.
				JSONObject msgJson = dataArray.optJSONObject(i);
				if (msgJson != null) {
					MsgItem msgItem = generateMsgItem(msgJson);
					this.msgList.put(msgItem.getMessageId(), msgItem);
				}
			}
			return true;
		} catch (Exception e) {
			Logger.w("YSDK MSGBOX", "parseJsonArray false");
			return false;
		}
	}

	private boolean parsePayDataFromJson(SafeJSONObject json) {
		// opt gives null when the key is absent, so a reply without pay_data leaves payMsg and
		// isPayEnable at their defaults.
		if (json.opt(PARAM_PAY_DATA) == null) {
			Logger.w("YSDK MSGBOX", json.toString());
			return false;
		}
		try {
			// pay_data is read as text and parsed again as one object, then passed through the
			// same mapping as list entries.
			JSONObject jsonObj = new JSONObject(json.optString(PARAM_PAY_DATA, ""));
			this.isPayEnable = jsonObj.optString(PARAM_PAY_ENABLE, "0").equals("1");
			this.payMsg = generateMsgItem(jsonObj);
			return true;
		} catch (Exception e) {
			Logger.w("YSDK MSGBOX",
					json.toString() + "Error:" + e.getMessage());
			return false;
		}
	}

	/**
	 * Strings default to "" and numbers to 0, so every MsgItem field is set even when the JSON
	 * object lacks it.
	 */
	private MsgItem generateMsgItem(JSONObject jsonMsg) {
		MsgItem msgItem = new MsgItem();
		msgItem.setBgPicUrl(jsonMsg.optString(PARAM_BG_PIC_URL, ""));
		msgItem.setH5Url(jsonMsg.optString(PARAM_H5_URL, ""));
		msgItem.setMessageId(jsonMsg.optString(PARAM_MESSAGE_ID, ""));
		msgItem.setMessageType(jsonMsg.optInt(PARAM_MESSAGE_TYPE, 0));
		msgItem.setPushButtonText(jsonMsg.optString(PARAM_PUSH_BUTTON_TEXT, ""));
		msgItem.setPushButtonUrl(jsonMsg.optString(PARAM_PUSH_BUTTON_URL, ""));
		msgItem.setShowDelaySec(jsonMsg.optInt(PARAM_SHOW_DELAY_SEC, 0));
		msgItem.setShowAfterSec(jsonMsg.optLong(PARAM_SHOW_AFTER_SEC, 0));
		msgItem.setShowFrequency(jsonMsg.optInt(PARAM_SHOW_FREQUENCY, 0));
		msgItem.setEndTime(jsonMsg.optLong(PARAM_END_TIME, 0));
		msgItem.setShowType(jsonMsg.optInt(PARAM_SHOW_TYPE, 0));
		msgItem.setText(jsonMsg.optString(PARAM_TEXT, ""));
		msgItem.setTitle(jsonMsg.optString(PARAM_TITLE, ""));
		msgItem.setBussinessId(jsonMsg.optString(PARAM_BUSSINESS_ID, ""));
		msgItem.setDuration(jsonMsg.optLong("duration_time", 0L));
		// action_after_close is optional; if it is absent or not an object, no MsgAction is
		// attached.
		if (!jsonMsg.has(PARAM_ACTION_AFTER_CLOSE)) {
			return msgItem;
		}
		JSONObject jsonAction = jsonMsg.optJSONObject(PARAM_ACTION_AFTER_CLOSE);
		if (jsonAction == null) {
			return msgItem;
		}
		MsgItem.MsgAction msgAction = new MsgItem.MsgAction();
		// type and text are copied only when present, so missing keys leave the MsgAction
		// defaults; this text key is read from the action object, not the message.
		if (jsonAction.has(PARAM_ACTION_TYPE)) {
			msgAction.setActionType(jsonAction.optInt(PARAM_ACTION_TYPE));
		}
		if (jsonAction.has(PARAM_ACTION_TEXT)) {
			msgAction.setText(jsonAction.optString(PARAM_ACTION_TEXT));
		}
		msgItem.setMsgAction(msgAction);
		return msgItem;
	}

	/**
	 * Returns "" until parseJson has run, then the text of the last parsed reply.
	 */
	public String getSourceData() {
		return this.mSourceData;
	}
}
