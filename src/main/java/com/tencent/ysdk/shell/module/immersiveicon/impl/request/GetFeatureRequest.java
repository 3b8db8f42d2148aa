/*
 * Builds the URL for the game-menu request from the login's platform, openid and token, plus
 * app-level values. It turns both success and failure into a GetFeatureResponse passed to the same
 * handler, so the receiver tells them apart only by the response's ret.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconApiImpl;

/**
 * 获取沉浸式图标菜单的请求
 */
public class GetFeatureRequest extends HttpRequest {

	/**
	 * May be null, in which case both success and failure results are discarded.
	 */
	private HttpResponseHandler<GetFeatureResponse> mResponseHandler;
	private  ePlatform mPlatform;
	private String mOpenId;
	private String mAccessToken;
	
	private static final String PATH = "/icon/myapp_game_assist_menu";
	
	//入参
	private static final String PARAM_CMD = "cmd";
	private static final String PARAM_CMD_VALUE = "get_game_menu";
	private static final String PARAM_PACKAGE_NAME = "pkg_name";
	private static final String PARAM_ACCESSTOKEN = "access_token";
	private static final String PARAM_ICON_VERSION = "icon_version";
	private static final String PARAM_ICON_OPENAPPID = "openappid";
	private static final String PARAM_TEMP_PLATFORM	= "pf";

	public GetFeatureRequest(ePlatform platform, String openid, String oauthToken,
							 HttpResponseHandler<GetFeatureResponse> handler) {
		super(PATH);

		mPlatform = platform;
		mOpenId = openid;
		mAccessToken = oauthToken;
		mResponseHandler = handler;

	}
	
	
	
	@Override
	protected String getUrl() {

		StringBuilder params = new StringBuilder();
		params.append(PARAM_CMD).append("=").append(PARAM_CMD_VALUE);
		// The package name and the access token are URL-encoded. The icon version, app id and
		// platform value are appended as they are.
		params.append("&").append(PARAM_PACKAGE_NAME).append("=")
			.append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName()));
		params.append("&").append(PARAM_ACCESSTOKEN).append("=")
				.append(YSDKURLUtils.getUrlEncodeValue(mAccessToken));
		params.append("&").append(PARAM_ICON_VERSION).append("=")
				.append(ImmersiveIconApiImpl.getInstance().getIconVersion());
		params.append("&").append(PARAM_ICON_OPENAPPID).append("=")
				.append(YSDKSystem.getInstance().getQQAppId());
		params.append("&").append(PARAM_TEMP_PLATFORM).append("=")
				.append(mPlatform.val());
		Logger.d(params.toString());

		try {
			// The common parameters are appended directly after the platform value. If building
			// them throws, the method returns "" instead of a URL without them.
			params.append(this.getBaseParams(mPlatform, mOpenId));
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			return "";
		}

		// For example: the base URL, then
		// "?cmd=get_game_menu&pkg_name=…&access_token=…&icon_version=YSDK_1&openappid=…&pf=…",
		// followed by the common parameters.
		return getBaseUrl() + "?" +params.toString();
	}

	@Override
	protected void onRequestSuccess(int statusCode, SafeJSONObject obj) {
		GetFeatureResponse response = new GetFeatureResponse();
		response.parseSuccessResponse(statusCode, obj);

		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

	@Override
	protected void onRequestFailure(int statusCode, String tips) {

		GetFeatureResponse response = new GetFeatureResponse();
		// Failures are handed to the same handler as successes, so ImmersiveIconModule decides
		// what to do from response.ret alone.
		response.parseFailureResponse(statusCode, tips);

		if (mResponseHandler != null) {
			mResponseHandler.onResponse(response);
		}
	}

}
