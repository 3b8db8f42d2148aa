/*
 * Receives WeChat SDK callbacks. Each create or new intent logs the extras, caches three string
 * extras, reads the WeChat app id from the assets file ysdkconf.ini, registers it, and hands the
 * intent to the WeChat API, which calls back onReq or onResp. onReq copies request fields into the
 * host app's launcher intent, starts it and also passes it to DynamicInnerApi. onResp packs
 * response fields into a fresh intent that only DynamicInnerApi receives, then finishes. The
 * cached extras supply the platformId, the fallback message ext and the card list.
 */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.innerapi.DynamicInnerApi;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.libware.util.YSDKTextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class YSDKWXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String LOG_TAG = "YSDK_USER_WX";
	public static final String KEY_WX_APPID = "WX_APP_ID";

	/**
	 * Filled by setPlatformInfo. An intent without extras leaves the previous values in place
	 * because nothing clears them.
	 */
	private String mPlatformId;
	private String mMessageExt;
	private String mWxCardList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG, "YSDKWXEntryActivity onCreate");
		super.onCreate(savedInstanceState);
		// This must run before any content is added to the window. Here no content view is set at
		// all.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// setPlatformInfo runs before initEntry because handleIntent may call onReq or onResp,
		// which read the cached fields.
		testPlatform(this.getIntent());
		setPlatformInfo(this.getIntent());
		initEntry();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.d(LOG_TAG, "YSDKWXEntryActivity onNewIntent");
		super.onNewIntent(intent);
		testPlatform(intent);
		// setIntent must come first: setPlatformInfo and initEntry both read getIntent(), not the
		// parameter.
		setIntent(intent);
		setPlatformInfo(intent);
		initEntry();
	}

	private void initEntry() {
		Logger.d(LOG_TAG, "initEntry");
		// A missing file or key yields "", and that empty id is still used to create and register
		// the API.
		String appId = readConfigFromFile(this, "ysdkconf.ini", KEY_WX_APPID, "");
		// The third argument asks the WeChat SDK to check the app signature.
		IWXAPI api = WXAPIFactory.createWXAPI(this, appId, true);
		api.registerApp(appId);
		try {
			// Failures are logged by class name and swallowed. The activity is not finished on
			// this path.
			api.handleIntent(getIntent(), this);
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * Returns the trimmed property value, so "  abc  " becomes "abc". It returns "" for a missing
	 * or empty key or an IOException. defaultV is returned only when context is null.
	 */
	private static String readConfigFromFile(Context context, String configFileName, String key, String defaultV)
	{
		if (context == null) {
			Logger.e(LOG_TAG, "readConfigFromFile context is null");
			return defaultV;
		}
		InputStream inputStream = null;
		try {
			AssetManager assetManager = context.getResources().getAssets();
			inputStream = assetManager.open(configFileName);
			Properties properties = new Properties();
			properties.load(inputStream);
			String value = properties.getProperty(key, "");
			if (null == value || value.length() == 0) {
				Logger.d(LOG_TAG, "no key: " + key);
				return "";
			}
			return value.trim();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including the returns inside the try.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	private void setPlatformInfo(Intent intent) {
		Logger.d(LOG_TAG, "setPlatformInfo");
		try {
			if (intent == null || intent.getExtras() == null) {
				Logger.d(LOG_TAG, "setPlatformInfo intent or intent.getExtras is null");
				return;
			}
			// This reads getIntent() while the null check used the parameter. The two agree
			// because onNewIntent calls setIntent first.
			Bundle bundle = getIntent().getExtras();
			mPlatformId = bundle.getString("platformId");
			mMessageExt = bundle.getString("_wxobject_message_ext");
			mWxCardList = bundle.getString("_wxapi_add_card_to_wx_card_list");
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.getClass().getName());
			e.printStackTrace();
		}
	}

	/**
	 * Diagnostic only: logs the extras bundle and changes no state.
	 */
	private void testPlatform(Intent intent) {
		Logger.d(LOG_TAG, "TestPlatform");
		if (intent == null) {
			Logger.d(LOG_TAG, "wx intent is NULL");
		} else {
			try {
				Bundle extra = intent.getExtras();
				if (extra == null) {
					Logger.d(LOG_TAG, "wx getExtras is NULL");
					return;
				}
				Logger.d(LOG_TAG, extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Logger.d(LOG_TAG, "intent content end");
		}
	}


	@Override
	public void onReq(BaseReq req) {
		Logger.d(LOG_TAG, "onReq");
		String openId = req.openId;
		if (openId == null) {
			Logger.d(LOG_TAG, "OpenID Null");
		} else if ("".equals(openId)) {
			Logger.d(LOG_TAG, "OpenID is empty");
		} else {
			Logger.d(LOG_TAG, "OpenID : " + req.openId);
		}

		// A null openId becomes "", so wx_openId is always a string.
		if (req.openId == null) {
			req.openId = "";
		}
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// NEW_TASK plus SINGLE_TOP delivers the intent to onNewIntent of a launcher activity
		// already on top, instead of stacking a copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("wx_callback", "onReq");

		Logger.d(LOG_TAG, "onReq" + mMessageExt);

		// LaunchFromWX gets a fixed media tag, and ShowMessageFromWX takes its tag from extInfo.
		// Other request types carry only the common extras.
		if (req instanceof LaunchFromWX.Req) {
			Logger.d(LOG_TAG, "LaunchFromWX.Req");
			intent.putExtra("wx_mediaTagName","wgWXGameRecommend");

			LaunchFromWX.Req launchReq = (LaunchFromWX.Req) req;
			intent.putExtra("messageExt", launchReq.messageExt);
			intent.putExtra("country", launchReq.country);
			intent.putExtra("lang", launchReq.lang);

		} else if (req instanceof ShowMessageFromWX.Req) {
			Logger.d(LOG_TAG, "ShowMessageFromWX.Req");
			ShowMessageFromWX.Req showReq = (ShowMessageFromWX.Req) req;
			WXMediaMessage mediaMsg = showReq.message;
			// The cast requires a WXAppExtendObject media object. Any other type throws here,
			// since onReq has no catch.
			intent.putExtra("wx_mediaTagName", ((WXAppExtendObject) mediaMsg.mediaObject).extInfo);
			intent.putExtra("country", showReq.country);
			intent.putExtra("lang", showReq.lang);

			Logger.d(LOG_TAG, "mediaMsg.messageExt" + mediaMsg.messageExt);

			// The message's own ext wins. When it is empty, the cached _wxobject_message_ext extra
			// is used.
			if (YSDKTextUtils.ckIsEmpty(mediaMsg.messageExt)) {
				intent.putExtra("messageExt", mMessageExt);
			} else {
				intent.putExtra("messageExt", mediaMsg.messageExt);
			}
		}
		intent.putExtra("wx_transaction", req.transaction);
		intent.putExtra("wx_openId", req.openId);
		intent.putExtra("platformId", mPlatformId);
		Logger.d(LOG_TAG, "打印最终给ysdk 的intent ---- s\n");
		Logger.d(intent);
		Logger.d(LOG_TAG, "打印最终给ysdk 的intent ---- e\n");

		// The same intent both launches the host app and goes to DynamicInnerApi.
		startActivity(intent);
		DynamicInnerApi.handleIntent(intent);
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.d(LOG_TAG, "onResp");

		try {
			// This intent has no target component and is never started. DynamicInnerApi is its
			// only consumer.
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			intent.putExtra("wx_callback", "onResp");

			intent.putExtra("wx_errCode", resp.errCode);
			intent.putExtra("wx_errStr", resp.errStr);
			intent.putExtra("wx_transaction", resp.transaction);
			intent.putExtra("wx_openId", resp.openId);
			intent.putExtra("platformId", mPlatformId);

			Logger.d(LOG_TAG, "transaction: " + resp.transaction);

			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp authResp = (SendAuth.Resp) resp;

				Logger.d(LOG_TAG, "code: " + (TextUtils.isEmpty(authResp.code) ? "empty" : "received"));

				intent.putExtra("wx_code", authResp.code);
				intent.putExtra("country", authResp.country);
				intent.putExtra("lang", authResp.lang);
			}

			if (resp instanceof SendMessageToWX.Resp) {
				// Only share responses whose transaction begins "WXShare", such as "WXShare1", get
				// wx_share_err_code. It repeats the value already in wx_errCode.
				if (!TextUtils.isEmpty(resp.transaction) && resp.transaction.startsWith("WXShare")) {
					Logger.d(LOG_TAG, "share code: " + resp.errCode);
					intent.putExtra("wx_share_err_code", resp.errCode);
				}
			}

			// This matches on the transaction string alone, whatever the response type.
			if ("wechatAddCardToWXCardPackage".equals(resp.transaction)) {
				intent.putExtra("_wxapi_add_card_to_wx_card_list", mWxCardList);
			}

			DynamicInnerApi.handleIntent(intent);
			// Reached only without an exception. On failure the activity stays open.
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
