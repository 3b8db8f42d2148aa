/*
 * Parses the reply to a WX scan-code login request into six public string fields. parseJson lets
 * the base class read the common reply fields first, then copies the login fields when ret is 0 or
 * when flag is 1200; any other reply is only logged.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;
import org.json.JSONObject;

public class WXUserScanForLoginResponse extends HttpResponse {
	private static final String PATH = "/auth/wx_scan_code_login";

	private static final String PARAM_WX_APPID = "appid";
	private static final String PARAM_OPEN_APPID = "openappid";
	private static final String PARAM_SCOPE = "scope";
	private static final String PARAM_NONCESTR = "noncestr";
	private static final String PARAM_TIME_STAMP = "timestamp";
	private static final String PARAM_SIGNATURE = "signature";
	
	public String appid;
	public String openappid;
	public String scope;
	public String noncestr;
	public String timestamp;
	public String signature;
	
	@Override
	public void parseJson(SafeJSONObject json) {
		super.parseBaseJson(json);
		if (ret == 0) {
			parseWXScanLoginResponse(json);
		}else if (1200 == flag) {
			// A flag of 1200 still fills the fields and only adds a warning log.
			parseWXScanLoginResponse(json);
			Logger.w("YSDK_USER_WX", "User_NotRegisterRealName");
		}else {
			Logger.w("YSDK_USER_WX", json.toString());
		}
	}

	/**
	 * getString throws on the first missing key and the catch logs it, so fields read before that
	 * key keep their new values and the rest keep what they held, null on a new object.
	 */
	private void parseWXScanLoginResponse(JSONObject json) {
		Logger.d("YSDK_USER_WX", "parseWXScanLoginResponse");
		try {
			appid = json.getString(PARAM_WX_APPID);
			openappid = json.getString(PARAM_OPEN_APPID);
			scope = json.getString(PARAM_SCOPE);
			noncestr = json.getString(PARAM_NONCESTR);
			timestamp = json.getString(PARAM_TIME_STAMP);
			signature = json.getString(PARAM_SIGNATURE);
		} catch (JSONException e) {
			Logger.e("YSDK_USER_WX", "JSONException : " + json.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	public String toString() {
		return "WXUserScanForLoginResponse{" +
				"appid='" + appid + '\'' +
				", openappid='" + openappid + '\'' +
				", scope='" + scope + '\'' +
				", noncestr='" + noncestr + '\'' +
				", timestamp='" + timestamp + '\'' +
				", signature='" + signature + '\'' +
				'}';
	}
}
