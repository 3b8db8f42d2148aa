/*
 * Builds the GET request for the message-push path and hands the parsed result to one handler. The
 * constructor stores the scene, platform, open id, token, message list and handler, and it samples
 * the visitor state at that moment. getUrl joins the values into a query string and then appends
 * the framework's base parameters. Success and failure each build a GetMsgListResponse and send it
 * to the same handler, so callers tell the two apart from the response.
 */
package com.tencent.ysdk.shell.module.msgbox.impl.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.user.UserApi;

public class GetMsgListRequest extends HttpRequest {
	private static final String PARAM_ACCESSTOKEN = "access_token";
	private static final String PARAM_APPID_QQ = "openappid";
	private static final String PARAM_CHANNEL = "channel";
	private static final String PARAM_IS_VISITOR = "is_visitor";
	private static final String PARAM_MSG_LIST = "msg_list";
	private static final String PARAM_OFFERID = "offerid";
	private static final String PARAM_PAY_ERRORCODE = "pay_errcode";
	private static final String PARAM_REG_CHANNEL = "regChannel";
	private static final String PARAM_SCENE = "scene";
	private static final String PATH = "/msg/msg_push";
	private String mAccessToken;
	private ePlatform mPlatform;
	private String mOpenId;
	private String mPayErrorCode;
	private HttpResponseHandler<GetMsgListResponse> mResponseHandler;
	private String mScene;
	private String mMsgList;
	/**
	 * Read once in the constructor, so a later change of visitor state does not affect a request
	 * already built.
	 */
	private boolean mIsVisitor;

	public GetMsgListRequest(SCENE scene, ePlatform platform, String openId, String token, String msgList, HttpResponseHandler<GetMsgListResponse> responseHandler) {
		super(PATH);
		this.mMsgList = msgList;
		this.mPlatform = platform;
		this.mOpenId = openId;
		this.mAccessToken = token;
		this.mResponseHandler = responseHandler;
		// The enum constant name is sent as is; for example SCENE.afterpayFailed becomes
		// scene=afterpayFailed.
		this.mScene = scene.name();
		this.mIsVisitor = AntiAddictionApi.getInstance().isVisitorState();
	}

	/**
	 * Must be called before getUrl runs to be sent; otherwise the field stays null and goes to the
	 * encoder as null.
	 */
	public void setPayErrorCode(String errorCode) {
		this.mPayErrorCode = errorCode;
	}

	/**
	 * The query keeps a fixed order: access_token, msg_list, openappid, regChannel, channel,
	 * offerid, scene, is_visitor, pay_errcode. Whatever getBaseParams returns is then appended
	 * directly, with no separator added here.
	 */
	protected String getUrl() {
		StringBuilder params = new StringBuilder();
        params.append(PARAM_ACCESSTOKEN);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(this.mAccessToken));
        params.append("&");
        params.append(PARAM_MSG_LIST);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(this.mMsgList));
        params.append("&");
        params.append(PARAM_APPID_QQ);
        params.append("=");
        // The only value in the query that is appended without URL encoding.
        params.append(YSDKSystem.getInstance().getQQAppId());
        params.append("&");
        params.append(PARAM_REG_CHANNEL);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(UserApi.getInstance().getRegisterChannelId()));
        params.append("&");
        params.append(PARAM_CHANNEL);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getChannelId()));
        params.append("&");
        params.append(PARAM_OFFERID);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getOfferId()));
        params.append("&");
        params.append(PARAM_SCENE);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(this.mScene));
        params.append("&");
        params.append(PARAM_IS_VISITOR);
        params.append("=");
        // The boolean is sent as "1" for a visitor and "0" otherwise.
        String visitorFlag = this.mIsVisitor ? "1" : "0";
        params.append(YSDKURLUtils.getUrlEncodeValue(visitorFlag));
        params.append("&");
        params.append(PARAM_PAY_ERRORCODE);
        params.append("=");
        params.append(YSDKURLUtils.getUrlEncodeValue(this.mPayErrorCode));
        StringBuilder fullParams;
        try {
        	// If the base parameters cannot be built, the error is logged and an empty string is
        	// returned in place of a URL.
        	fullParams = params.append(getBaseParams(this.mPlatform, this.mOpenId));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + "?" + fullParams.toString();
	}

	/**
	 * Logs the raw JSON, then lets the response parse it; a null handler means the result is
	 * dropped.
	 */
	protected void onRequestSuccess(int code, SafeJSONObject json) {
		Logger.d("MSG_PUSH", json.toString());
        GetMsgListResponse response = new GetMsgListResponse();
        response.parseSuccessResponse(code, json);
        if (null != this.mResponseHandler) {
        	mResponseHandler.onResponse(response);
        }
	}

	/**
	 * The failure code and raw body are parsed into the same response type, so the handler gets
	 * one callback on both paths.
	 */
	protected void onRequestFailure(int code, String data) {
        GetMsgListResponse response = new GetMsgListResponse();
        response.parseFailureResponse(code, data);
        if (null != this.mResponseHandler) {
            this.mResponseHandler.onResponse(response);
        }
    }

	/**
	 * Constant names are the wire values of the scene parameter, so renaming one changes what the
	 * server receives.
	 */
	public enum SCENE {
		login, 
		afterpay, 
		afterpayFailed;
	}
}
