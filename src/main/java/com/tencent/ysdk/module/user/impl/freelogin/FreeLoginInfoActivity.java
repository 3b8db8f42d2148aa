/*
 * Takes a login-info string from the query of the launching intent's data URI and stores it in the
 * FreeLoginUserApi singleton. It then reports the outcome as the activity result and closes at
 * once, so it shows no UI.
 */
package com.tencent.ysdk.module.user.impl.freelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;

/**
 * 登录态信息接收
 */
public class FreeLoginInfoActivity extends Activity {
	public final static int REQ_CODE_LOGIN_INFO = 0;
	/**
	 * Result codes set by onCreate: 100 when the parameter was read and stored, 200 when anything
	 * in that step threw.
	 */
	public final static int RES_CODE_GET_LOGIN_INFO_SUCC = 100;
	public final static int RES_CODE_GET_LOGIN_INFO_FAILED = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long startTime = System.currentTimeMillis();
		Logger.d("YSDK_LOGIN", "FreeLoginInfoActivity>>>onCreate");
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// With no data URI, uri is null and getQueryParameter throws, which leads to the failed
		// result. A URI without a "loginInfo" parameter passes null to setLoginInfo instead.
		try {
			String loginInfo = uri.getQueryParameter("loginInfo");
			FreeLoginUserApi.getInstance().setLoginInfo(loginInfo);
			Logger.d("YSDK_LOGIN", "login info:" + (TextUtils.isEmpty(FreeLoginUserApi.getInstance().getLoginInfo()) ? "empty" : "received"));
			// Debug builds hand the received intent, URI included, back as result data; other
			// builds return only the code.
			if (DynamicInnerApi.isDebugVersion()) {
				setResult(RES_CODE_GET_LOGIN_INFO_SUCC, intent);
			} else {
				setResult(RES_CODE_GET_LOGIN_INFO_SUCC);
			}
		} catch (Exception e) {
			Logger.w("YSDK_LOGIN", "wrong parse,data:" + (uri != null ? uri.toString() : "") + ",exception:" + Log.getStackTraceString(e));
			setResult(RES_CODE_GET_LOGIN_INFO_FAILED);
		} finally {
			// The finally block runs on both paths, so the activity always finishes after one
			// pass. The cost is logged in seconds, so 250 ms elapsed logs "0.25s".
			Logger.d("YSDK_LOGIN", "parase data end, finish activity, cost=" + (System.currentTimeMillis() - startTime) / 1000f + "s");
			finish();
		}
	}
}
