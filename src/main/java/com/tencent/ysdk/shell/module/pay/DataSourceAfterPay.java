/*
 * Turns a local pay-result broadcast into operational messages for the message box. Each instance
 * registers itself with LocalBroadcastManager for PUSH_ACTION when constructed. onReceive builds a
 * GetMsgListRequest from the current login record and the intent's scene and error-code extras,
 * then hands it to YSDKServer. A response with ret 0 is stored in mServerMsgs, and a message is
 * sent to the handler, whose looper then runs showMsg to pass each stored item to the
 * MsgBoxDataSource listener. mServerMsgs is the state shared between the response callback and
 * that handler.
 */
package com.tencent.ysdk.shell.module.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.msgbox.impl.MsgBoxDataSource;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.stat.StatInterface;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataSourceAfterPay extends BroadcastReceiver {
    private final static String TAG = "DataSourceAfterPay";
    /**
     * Latest message list from the server. Each successful response replaces it as a whole rather
     * than merging into it, and showMsg reads it.
     */
    private HashMap<String, MsgItem> mServerMsgs = new HashMap<>();
    /**
     * Bound to the looper that YSDKSystem returns for index 0, so showMsg runs on that looper's
     * thread whichever thread the HTTP response arrives on.
     */
    private Handler mUiHandler = null;
    private MsgBoxDataSource msgBoxDataSource;

    private static final int MSG_SHOW_MSG_AFTER_PAY  = 4; //收到充值结果，尝试读取运营信息触发广播

    public static final String PAY_SCENE = "pay_scene";
    public static final String PAY_ERRORCODE = "pay_errorcode";
    public static final String SCENE_AFTERPAY = "afterPay";
    public static final String SCENE_AFTERPAY_FAILED = "afterPayFailed";

    public DataSourceAfterPay(MsgBoxDataSource msgBoxDataSource) {
        this.msgBoxDataSource = msgBoxDataSource;

        Looper loop = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new HandlerInUI(loop);

        // Registration happens in the constructor, so every new instance receives PUSH_ACTION at
        // once; unregisterInnerAfterPayBroadcast is the matching removal.
        registerInnerAfterPayBroadcast();
    }

    public static final String PUSH_ACTION = "com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY";
    public static final String CONTENT_KEY = "MSG_LOCAL_BROADCAST_AFTER_PAY";

    protected void registerInnerAfterPayBroadcast() {
        Logger.d(TAG, "registerInnerAfterPayBroadcast");

        IntentFilter filter = new IntentFilter(PUSH_ACTION);
        LocalBroadcastManager.
                getInstance(YSDKSystem.getInstance().getApplicationContext())
                .registerReceiver(
                        this,
                        filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //拉取运营信息
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        String token = "";
        // 平台值为7时使用支付token，否则使用accessToken
        if (ePlatform.Guest.val() == userLoginRet.platform) {
            token = userLoginRet.getPayToken();
        } else {
            token = userLoginRet.getAccessToken();
        }

        GetMsgListRequest.SCENE scene = GetMsgListRequest.SCENE.afterpay;
        String intentScene = intent.getStringExtra(PAY_SCENE);
        // Only the exact value SCENE_AFTERPAY_FAILED switches the scene; a missing extra,
        // "afterPay" or any other string keeps afterpay. isEmpty guards the null that
        // getStringExtra returns when the extra is absent.
        if (!TextUtils.isEmpty(intentScene) && intentScene.equals(SCENE_AFTERPAY_FAILED)) {
            scene = GetMsgListRequest.SCENE.afterpayFailed;
        }
        // May be null when the sender omitted the extra; it is passed to the request unchanged.
        String payErrorCode = intent.getStringExtra(PAY_ERRORCODE);
        GetMsgListRequest request = new GetMsgListRequest(scene, ePlatform.getEnum(userLoginRet.platform),
                userLoginRet.open_id,
                token
                , ""
                , new HttpResponseHandler<GetMsgListResponse>() {

            @Override
            public void onResponse(GetMsgListResponse rsp) {
                // Reporting happens before ret is checked, so responses with a nonzero ret are
                // recorded in stats too.
                reportMsgPushEvent(rsp);
                switch (rsp.ret) {
                    case 0: {

                        // Replaces the previous map; showMsg reads whatever map is current at the
                        // moment the handler message is processed.
                        mServerMsgs = rsp.msgList;
                        mUiHandler.sendEmptyMessage(MSG_SHOW_MSG_AFTER_PAY);
                    }
                    break;
                    default:
                        Logger.w("YSDK MSGBOX", "get bad response");
                }
            }
        });
        // Set after construction but before doRequest, so the error code is part of the request
        // that is sent.
        request.setPayErrorCode(payErrorCode);
        YSDKServer.getInstance().doRequest(request);
    }

    private void reportMsgPushEvent(GetMsgListResponse rsp) {
        String sourceData = rsp.getSourceData();
        Map<String, String> map = new HashMap<>();
        map.put(StatInterface.EVENT_PARAM_MSG_PUSH_JSON, sourceData);
        UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();
        // Reads the login record again at report time rather than reusing the one that built the
        // request.
        StatHelper.reportEventData(StatHelper.EVENT_MSG_PUSH_RESPONSE, userLoginRet.ret, "", userLoginRet.platform, userLoginRet.open_id, map, System.currentTimeMillis(), true, StatConstants.EventType.Default, "");
    }

    /**
     * Counterpart to the registration made in the constructor; call it when the instance is
     * discarded so the broadcast manager stops delivering to it.
     */
    protected void unregisterInnerAfterPayBroadcast() {
        Logger.d(TAG, "unregisterInnerAfterPayBroadcast");

        LocalBroadcastManager.
                getInstance(YSDKSystem.getInstance().getApplicationContext()).
                unregisterReceiver(this);
    }

    /**
     * Delivers every stored item to the MsgBoxDataSource listener in HashMap iteration order,
     * which is not fixed; an empty map delivers nothing. The map is not cleared, so a second call
     * repeats the same items.
     */
    public void showMsg() {
        Iterator<Map.Entry<String, MsgItem>> entries = mServerMsgs.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, MsgItem> entry = entries.next();
            MsgItem msgItem = entry.getValue();

            msgBoxDataSource.mOnNewDataListener.onNewData(msgItem);
        }
    }

    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes other than MSG_SHOW_MSG_AFTER_PAY are ignored.
            switch (msg.what) {
                case MSG_SHOW_MSG_AFTER_PAY:
                    showMsg();
                    break;
            }
        }
    }
}
