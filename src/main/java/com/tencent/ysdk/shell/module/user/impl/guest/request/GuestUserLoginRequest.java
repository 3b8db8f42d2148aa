/*
 * Sends the guest verify-login HTTP request and passes the parsed answer to a handler supplied by
 * the caller. getUrl builds the query from system ids, device values, the stored open id and
 * registration channel, a composed platform string and two switch flags, then appends the shared
 * base parameters. Success and failure replies both become a GuestUserLoginResponse, so the
 * handler sees one type either way. setVisitorSwitch must be called before the URL is built to
 * have any effect.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.stat.StatApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GuestUserLoginRequest extends HttpRequest {
	private static final String PATH = "/auth/guest_verify_login";
	private static final String PARAM_OFFERID = "offerid";
	private static final String PARAM_IMEI = "deviceid";
	private static final String PARAM_MAC = "mac";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_REG_CHANNEL = "regChannel";
	public static final String PARAM_PLATFORM_PF = "platform";
	private static final String PARAM_OPENID = "openid";
    private static final String PARAM_HOPE_SWITCH = "client_hope_switch";
	private static final String PARAM_VISITOR_SWITCH = "visitor_switch";
	private HttpResponseHandler<GuestUserLoginResponse> mResponseHandler = null;
	private String mOpenId = "";
	private String mRegChannel = "";
	/**
	 * Stays -1 unless setVisitorSwitch is called, and in that case is sent as the string "-1".
	 */
	private int mVisitorSwitch = -1;

	public GuestUserLoginRequest(String openid, String regChannel, HttpResponseHandler<GuestUserLoginResponse> responseHandler) {
		super(PATH);
		this.mOpenId = openid;
		this.mRegChannel = regChannel;
		this.mResponseHandler = responseHandler;
		reportIMEI = true;
	}

	@Override
	protected String getUrl() {
		YSDKSystem system = YSDKSystem.getInstance();

		StringBuilder sb = new StringBuilder();
		// Each value is URL-encoded as it is appended, and the finished query is added after
		// getBaseUrl() at the end.
		sb.append("?");

		sb.append(PARAM_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getChannelId()));
		sb.append("&");

		sb.append(PARAM_OFFERID).append("=").append(YSDKURLUtils.getUrlEncodeValue(system.getOfferId()));
		sb.append("&");

		sb.append(PARAM_IMEI).append("=").append(YSDKURLUtils.getUrlEncodeValue(StatApi.getInstance().getIMEI()));
		sb.append("&");

		sb.append(PARAM_REG_CHANNEL).append("=").append(YSDKURLUtils.getUrlEncodeValue(mRegChannel));

		// When openid is empty or null it is left out entirely rather than sent blank.
		if (!YSDKTextUtils.ckIsEmpty(mOpenId)) {
			sb.append("&");
			sb.append(PARAM_OPENID).append("=").append(YSDKURLUtils.getUrlEncodeValue(mOpenId));
		}

		String mac = DeviceUtils.getLocalMacAddress(YSDKSystem.getInstance().getApplicationContext());
		// An unavailable MAC is sent as an empty mac= value, so the parameter is always present.
		if (YSDKTextUtils.ckIsEmpty(mac)) {
			mac = "";
		}
		sb.append("&");
		sb.append(PARAM_MAC).append("=").append(YSDKURLUtils.getUrlEncodeValue(mac));

		String startPf = UserApi.getInstance().getStartPlatform().pfStr();
		// Joins the start platform's pf string and the guest pf string with an underscore, in the
		// form start_guest.
		String platform = startPf + "_" + ePlatform.Guest.pfStr();

		Logger.d("final platform:" + platform);

		sb.append("&");
		sb.append(PARAM_PLATFORM_PF).append("=").append(YSDKURLUtils.getUrlEncodeValue(platform));

		boolean isAntiAddictionOn = Config.isSwitchEnabled("YSDK_ANTIADDICTION_SWITCH", false);
		// client_hope_switch is 1 when the anti-addiction switch is enabled in config, and 0 when
		// it is off or unset.
		String hopeSwitch = isAntiAddictionOn ? "1" : "0";
		sb.append("&");
		sb.append(PARAM_HOPE_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(hopeSwitch));

		sb.append("&");
		sb.append(PARAM_VISITOR_SWITCH).append("=").append(YSDKURLUtils.getUrlEncodeValue(String.valueOf(mVisitorSwitch)));

		String baseParams = "";
		try {
			baseParams = getBaseParams(ePlatform.Guest, mOpenId);
		} catch (Exception e) {
			e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // If the base parameters cannot be built, the whole URL is empty instead of partial.
            return "";
        }
		// Logged before the base parameters are appended, so the log line does not include them.
		Logger.d(sb.toString());
		sb.append(baseParams);
		return getBaseUrl() + sb.toString();
	}

	@Override
	protected void onRequestSuccess(int statusCode, SafeJSONObject body) {
		GuestUserLoginResponse response = new GuestUserLoginResponse();
		response.parseSuccessResponse(statusCode, body);
		// Without a handler, the parsed response is dropped.
		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

	@Override
	protected void onRequestFailure(int statusCode, String content) {
		GuestUserLoginResponse response = new GuestUserLoginResponse();
		response.parseFailureResponse(statusCode, content);
		if (mResponseHandler != null) mResponseHandler.onResponse(response);
	}

	public void setVisitorSwitch(int visitorSwitch) {
		this.mVisitorSwitch = visitorSwitch;
	}
}
