/*
 * Builds the query for a real-name registration call and turns the server's reply into a
 * RegisterRealNameResponse for the caller's handler. The constructor only stores the parameter
 * object and handler. getUrl reads the parameter object when the URL is built, and
 * onRequestSuccess or onRequestFailure each create a fresh response, parse it and pass it on.
 */
package com.tencent.ysdk.shell.module.realName.impl.request;

import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

/**
 * 该类用来处理用户实名注册请求
 */
public class RegisterRealNameRequest extends HttpRequest
{
	//请求入参
	private static final String PARAM_ACCESS_TOKEN = "atk";
	private static final String PARAM_REAL_NAME = "real_name";
	private static final String PARAM_CERT_ID = "cert_id";
	private static final String PARAM_CERT_TYPE = "cert_type";
	//请求path
	private static final String PATH = "/auth/ysdk_set_realname";
	//请求入参
	private RegisterRealNameRequestPara mRegisterRealNameRequestPara = null;
	//返回监听类
	private HttpResponseHandler<RegisterRealNameResponse> mResponseHandler = null;

	public RegisterRealNameRequest(RegisterRealNameRequestPara para,
								   HttpResponseHandler<RegisterRealNameResponse> handler) {
		super(PATH);
		// The parameter object is kept by reference and only read in getUrl, so it must be
		// non-null and filled in before the URL is built.
		mRegisterRealNameRequestPara = para;
		mResponseHandler = handler;
	}

	/**
	 * 获得完整的url
	 *
	 */
	@Override
	protected String getUrl() {
		StringBuilder builder = new StringBuilder();
		builder.append("?");
		// Each value is URL-encoded, so a name with spaces or non-ASCII characters stays a single
		// query value; the result reads ?atk=…&real_name=…&cert_id=…&cert_type=….
		builder.append(PARAM_ACCESS_TOKEN).append("=")
				.append(YSDKURLUtils.getUrlEncodeValue(mRegisterRealNameRequestPara.access_token))
				.append("&");
		builder.append(PARAM_REAL_NAME).append("=")
				.append(YSDKURLUtils.getUrlEncodeValue(mRegisterRealNameRequestPara.real_name)).append("&");
		builder.append(PARAM_CERT_ID).append("=")
				.append(YSDKURLUtils.getUrlEncodeValue(mRegisterRealNameRequestPara.cert_id)).append("&");
		builder.append(PARAM_CERT_TYPE).append("=")
				.append(YSDKURLUtils.getUrlEncodeValue(mRegisterRealNameRequestPara.cert_type));
		String urlBaseParams = "";
		try {
			urlBaseParams = getBaseParams(mRegisterRealNameRequestPara.platform,
					mRegisterRealNameRequestPara.open_id);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
			// An empty URL is returned when the common parameters cannot be built, instead of
			// letting the exception escape.
			return "";
		}

		Logger.d(builder.toString());
		// The common parameters are appended straight after the cert_type value with no separator
		// added here; the debug log above shows only the four request-specific pairs.
		return getBaseUrl() + builder.append(urlBaseParams).toString();
	}

	/**
	 * 请求成功时，返回处理
	 */
	@Override
	protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject)
	{
		RegisterRealNameResponse response = new RegisterRealNameResponse();
		response.parseSuccessResponse(statusCode, jsonObject);
		// With no handler the parsed response is simply dropped.
		if (mResponseHandler != null)
		{
			mResponseHandler.onResponse(response);
		}
	}

	/**
	 * 请求失败时，返回处理
	 */
	@Override
	protected void onRequestFailure(int code, String msg)
	{
		RegisterRealNameResponse response = new RegisterRealNameResponse();
		response.parseFailureResponse(code, msg);
		if (mResponseHandler != null)
		{
			mResponseHandler.onResponse(response);
		}
	}
}
