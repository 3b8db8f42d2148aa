/*
 * Fetches a list of feature items from the server after a successful login and, when the game
 * performs an action by tag, opens the jump URL of the matching item. Nothing works unless the
 * YSDK_IMMERSIVE_ICON_SWITCH config is on, because init then creates no handlers and registers no
 * login listener. The fetch runs on a background looper, and every perform request is posted to a
 * UI-looper handler. The featureItems list is the shared state: a tag performed before any list
 * has arrived is stored and replayed once a successful response lands. Red items report clicks to
 * IconRedPointManager, and state changes reach the registered listener with the item's desc as the
 * tag.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.immersiveicon.ImmersiveIconInterface;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureRequest;
import com.tencent.ysdk.shell.module.immersiveicon.impl.request.GetFeatureResponse;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

import java.util.HashMap;
import java.util.List;

public class ImmersiveIconModule extends Module implements ImmersiveIconInterface {
	
	public static final String TAG = "YSDK IMMERSIVE ICON";
	//入参互传key
	private static final String KEY_ICON_SHOW_PERFORM_FEATURE_TAG = "KEY_ICON_SHOW_PERFORM_FEATURE_TAG";
	private static final String KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA = "KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA";
	
	//业务消息
	private static final int MSG_ICON_GET_SETTINGS = 1;
	/**
	 * Equals 2. Code 1 is handled only by HandlerInBG and code 2 only by HandlerInUI.
	 */
	private static final int MSG_ICON_SHOW_PERFORM_FEATURE = MSG_ICON_GET_SETTINGS + 1;
	
	private Handler mUiHandler = null;
	private Handler mBgHandler = null;

	/**
	 * Null until the first response with ret 0, then replaced whole by each later successful
	 * response. A null value is what makes performImmersiveIconActionInUIThread queue a tag
	 * instead of dropping it.
	 */
	private List<FeatureItem> featureItems;
	private OnStateChangeListener mListener;
	private static final String ICON_DEFAULT_VERSION = "YSDK_1";

	/**
	 * Stays "" when the switch is off. Otherwise it takes the configured version, or
	 * ICON_DEFAULT_VERSION when none is configured.
	 */
	private String mIconVersion = "";

	/**
	 * Holds at most one pending request, so a second early call overwrites the first. Both fields
	 * are cleared after a successful response replays them.
	 */
	private String featureTagToLoad = null;
	private HashMap<String,String> extraDataToLoad;
	public ImmersiveIconModule() {
		name = "immersiveIcon";
	}
	
	@Override
	public void init() {
		super.init();
		
		// The default is false, so a missing config entry keeps the module off and leaves both
		// handlers null.
		if (!Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
			Logger.w(TAG, "ImmersiveIcon is closed");
			return;
		}

		mIconVersion = Config.readConfig("YSDK_IMMERSIVE_ICON_VERSION", ICON_DEFAULT_VERSION);
		//UI线程
		Looper  looperInUI = YSDKSystem.getInstance().getLooper(0);
		mUiHandler = new HandlerInUI(looperInUI);
		
		//后台线程
        Looper  looperInBg = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new HandlerInBG(looperInBg);
		
		// This listener is what starts a fetch after each qualifying login.
		UserApi.setUserInnerLoginListener(new UserInnerLoginListenerImp());
	}

	/**
	 * 获取沉浸式图标 的ICON分组以及红点图标
	 */
	public void getFeatureListFromServer() {
		if (!Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
			Logger.w("getFeatureListFromServer icon module is closed");
			return;
		}
		
		Logger.d(TAG,"get Feature List From Server");
		// Only queues the work. HandlerInBG then calls getFeatureListFromServerAsync on the
		// background looper.
		mBgHandler.sendEmptyMessage(MSG_ICON_GET_SETTINGS);
	}

	/**
	 * 获取当前的ImmersiveIcon对应的版本
	 */
	public String getIconVersion() {
		// While the switch is off this returns "" even though mIconVersion may hold a value.
		// GetFeatureRequest sends this result as icon_version.
		if (!Config.isSwitchEnabled("YSDK_IMMERSIVE_ICON_SWITCH", false)) {
			Logger.w("getFeatureListFromServer icon module is closed");
			return "";
		}
		Logger.d(TAG, "getIconVersion");
		return mIconVersion;
	}

	private void getFeatureListFromServerAsync() {

		GetFeatureResponseHandler handler = new GetFeatureResponseHandler();
		// The login record is read when the request is built, so the token and openid reflect the
		// latest login.
		UserLoginRet loginRet = UserApi.getInstance().getLoginRecord();
		// For a guest login the pay token is sent in place of the access token.
		String accessToken = ePlatform.Guest.val() == loginRet.platform ? loginRet.getPayToken() : loginRet.getAccessToken();
		GetFeatureRequest request = new GetFeatureRequest(ePlatform.getEnum(loginRet.platform),
				loginRet.open_id, accessToken, handler);
		YSDKServer.getInstance().doRequest(request);
	}

	private class GetFeatureResponseHandler implements HttpResponseHandler<GetFeatureResponse> {

		@Override
		public void onResponse(GetFeatureResponse response) {
			Logger.d(response.toString());
			// On a non-zero ret, featureItems keeps its previous value (null before any success),
			// so a queued tag stays queued for the next fetch.
			if(response.ret == 0) {
				// If parsing stopped partway, this list holds only the items parsed before the
				// error.
				ImmersiveIconModule.this.featureItems = response.featureItems;
				if(null != ImmersiveIconModule.this.featureTagToLoad){
					// The replay goes through performImmersiveIconAction, so it is posted to the
					// UI handler rather than run on this callback's thread. If the tag is still
					// not in the new list, it is dropped, because featureItems is no longer null.
					ImmersiveIconModule.this.performImmersiveIconAction(ImmersiveIconModule.this.featureTagToLoad,
							ImmersiveIconModule.this.extraDataToLoad);
					ImmersiveIconModule.this.featureTagToLoad = null;
					ImmersiveIconModule.this.extraDataToLoad = null;
				}
			}else {
				Logger.w("load icon get bad response, don't show icon");
			}
		}
	}

	private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
        	super(looper);
        }
   	 
	    @Override
	    public void handleMessage(Message msg) {
			 switch (msg.what) {
			 	case MSG_ICON_GET_SETTINGS:
			 		getFeatureListFromServerAsync();
			 		break;
			 	default:
			 		break;
			 }
	    }
	}

	/**
	 * 处理UI线程产生的消息
	 */
	private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
        	super(looper);
        }
   	 
	    @Override
	    public void handleMessage(Message msg) {
			 switch (msg.what) {
			 	case MSG_ICON_SHOW_PERFORM_FEATURE:
			 	{
			 		// Both values are read back with the keys written in
			 		// performImmersiveIconAction. extra is null when the caller passed no extra
			 		// data.
			 		String tag = (String)msg.getData().get( KEY_ICON_SHOW_PERFORM_FEATURE_TAG);
					HashMap<String,String>extra = ( HashMap<String,String>) msg.getData().get(
							KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA);
					performImmersiveIconActionInUIThread(tag,extra);
			 		break;
			 	}
			 	default:
			 		break;
			 }
	    }
	}
	
	private class UserInnerLoginListenerImp implements UserInnerLoginListener {
		
		@Override
		public void OnLoginNotify(UserLoginRet ret) {
			if (ret == null) {
				return;
			}
			
			// A non-zero flag is treated as a failure even when ret is 0, so no fetch happens.
			if (ret.ret != 0 || ret.flag != 0) {
				Logger.e("Immersive IconModule login Fail");
				return;
			}
			
			int loginType = ret.getLoginType();
			// Only login types 0 and 1 start a fetch. Any other type leaves the current list
			// untouched.
			if (0 == loginType || 1 == loginType) {
				getFeatureListFromServer();
			}
		}
	}

	/**
	 * Does a linear search comparing tag with each item's desc, and the first match wins when
	 * descs repeat. Returns null when no list is loaded, when tag is null, or when nothing
	 * matches.
	 */
	private FeatureItem findItem(String tag){
		if (null != featureItems && null != tag){
			for (FeatureItem item : featureItems) {
				if (tag.equals(item.getDesc())){
					Logger.d("performImmersiveIconAction tag "+tag+" find ,URL is " + item.getJmpUrl());
					return item;
				}
			}
			Logger.e("performImmersiveIconAction tag "+tag+" not find");
		} else {
			Logger.e("performImmersiveIconModule not init or param error");
		}
		return null;
	}

	@Override
	public void performImmersiveIconAction(String tag){
		Logger.d("performImmersiveIconAction tag "+tag);
		// Same as the two-argument form with no extra data.
		performImmersiveIconAction(tag,null);
	}

	@Override
	public void performImmersiveIconAction(String tag, HashMap<String,String> extraData) {
		Logger.d("performImmersiveIconAction tag "+tag);
		// init leaves mUiHandler null while the switch is off; the call is then ignored.
		if (mUiHandler == null) {
			Logger.w("performImmersiveIconAction icon module is closed");
			return;
		}
		Message msg = mUiHandler.obtainMessage();
		msg.what = MSG_ICON_SHOW_PERFORM_FEATURE;
		Bundle data = new Bundle();
		// The extra map travels through the Bundle as a Serializable. A null map is stored as
		// null.
		data.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA,extraData);
		data.putSerializable(KEY_ICON_SHOW_PERFORM_FEATURE_TAG,tag);
		msg.setData(data);
		mUiHandler.sendMessage(msg);
	}
	//业务逻辑，在UI线程执行
	public void performImmersiveIconActionInUIThread(String tag, HashMap<String,String> extraData) {
		Logger.d("performImmersiveIconActionInUIThread tag "+tag);
		// An empty tag is only logged and processing continues. A null tag makes findItem return
		// null, and if it is queued, the null stored in featureTagToLoad means the response
		// handler replays nothing.
		if(TextUtils.isEmpty(tag)){
			Logger.d("performImmersiveIconActionInUIThread tag is Null");
		}
		//根据tag查找数据
		FeatureItem item =findItem(tag);
		if (null != item ) {
			IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(),
					item.getJmpUrl(),null,1,extraData);
			// Only red items report the click, passing the item's icon id and timestamp.
			if(item.isRed()){
				Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag "+tag+" isRed.");
				IconRedPointManager.stateUpdate(item.getIconID(),item.getTs());
			}else {
				Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag "+tag+" is Not Red.");
			}
		} else {
			// The tag is queued only while no list exists. If a list is loaded and the tag is
			// unknown, the request is silently dropped.
			if(null == this.featureItems){
				Log.i(IconRedPointManager.TAG, "performImmersiveIconActionInUIThread tag "+tag+" is Not ready. will load soon");
				//先存着，后续加载了再跳转
				this.featureTagToLoad = tag;
				this.extraDataToLoad = extraData;
			}
		}
	}

	@Override
	public String getImmersiveIconVersion() {
		return getIconVersion();
	}

	@Override
	public void regOnStateChangeListener(OnStateChangeListener listener) {
		Log.d(IconRedPointManager.TAG, "ImmersiveIcon regOnStateChangeListener");
		this.mListener= listener;
		// With no list yet, the listener is stored but gets no initial notifications, and the
		// response handler does not run this loop when the list arrives.
		if(null == featureItems) return;
		for(FeatureItem item : featureItems){
			if(item.isRed()){
				Log.d(IconRedPointManager.TAG, "ImmersiveIcon iconID: " + item.getIconID() + "isRed");
				// Every red item produces one notification, with hasTip true or false as
				// IconRedPointManager decides from its id and timestamp.
				boolean hasTip = IconRedPointManager.needShowRedPoint(item.getIconID(),item.getTs());
				//需要显示，就发送通知
				notifyStateChange(item.getIconID(),hasTip);
			}
		}
	}

	@Override
	public void notifyStateChange(String tag, boolean hasNewState) {
		Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + tag + " hasNew"+hasNewState);
		if (null == mListener) {
			Log.d(IconRedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
			return;
		}
		try {
			String outerTag = null;
			// Maps the inner icon id back to the item's desc. Items without an id are skipped, and
			// the first equal id wins.
			for (FeatureItem item : featureItems) {
				if (TextUtils.isEmpty(item.getIconID())) continue;
				if (item.getIconID().equals(tag)) {
					outerTag = item.getDesc();
					Log.d(IconRedPointManager.TAG, "Find innerTag:" + tag + " outterTag " + outerTag);
					break;
				}
			}
			// The listener is called only when a non-empty desc was found. Any exception,
			// including one thrown by the game's listener, is caught and logged, so it never
			// reaches the caller.
			if (!TextUtils.isEmpty(outerTag)) {
				mListener.onStateChange(outerTag, hasNewState);
			} else {
				Log.e(IconRedPointManager.TAG, "innerID Not match out Tag");
			}
		}catch (Exception ex){
			Log.e(IconRedPointManager.TAG, "游戏请检查红点状态改变逻辑异常");
			ex.printStackTrace();
		}
	}
}
