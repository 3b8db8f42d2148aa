/*
 * Each successful login notification triggers one login-scene message request to the server. A
 * good response first updates the pay module's enable state and then hands every message to the
 * listener. Both steps run on the UI-looper handler, whatever thread the response arrives on. The
 * constructor wires this object into the login listener and the after-pay source.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.os.Handler;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListRequest;
import com.tencent.ysdk.shell.module.msgbox.impl.request.GetMsgListResponse;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

/**
 * Where messages come from: the login scene (asked once per login notification) and, through
 * DataSourceAfterPay, the after-pay scenes. Each message reaches mOnNewDataListener on the UI
 * looper.
 */
public class MsgBoxDataSource implements UserInnerLoginListener {
    private static final String TAG = "YSDK MSGBOX";

    public interface OnNewDataListener {
        void onNewData(MsgItem msgItem);
    }

    /**
     * Called once per MsgItem, always on mUiHandler's looper.
     */
    public OnNewDataListener mOnNewDataListener;
    private final Handler mUiHandler;
    private final DataSourceAfterPay mDataSourceAfterPay;

    public MsgBoxDataSource(OnNewDataListener listener) {
        mOnNewDataListener = listener;
        // Responses are posted through this handler, so setPayEnable and the listener run on that
        // looper and not on the response thread.
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
        // The after-pay source gets this object, and so the same listener, for pay-scene messages.
        mDataSourceAfterPay = new DataSourceAfterPay(this);
        // Registered last, once the listener and handler fields are set, so a login notification
        // from here on finds them ready.
        UserApi.setUserInnerLoginListener(this);
    }

    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        // Only a notification whose ret, flag and login type are all 0 starts a request; null or
        // any non-zero field is ignored.
        if (ret == null || ret.ret != 0 || ret.flag != 0 || ret.getLoginType() != 0) {
            return;
        }
        // 游客登录时使用支付token，否则使用accessToken
        String token = ePlatform.Guest.val() == ret.platform ? ret.getPayToken() : ret.getAccessToken();
        GetMsgListRequest request = new GetMsgListRequest(GetMsgListRequest.SCENE.login,
                ePlatform.getEnum(ret.platform), ret.open_id, token, "",
                new HttpResponseHandler<GetMsgListResponse>() {
                    @Override
                    public void onResponse(final GetMsgListResponse rsp) {
                        // A non-zero ret is logged and dropped: neither the pay state nor any
                        // message changes.
                        if (rsp.ret != 0) {
                            Logger.w(TAG, "get bad response");
                            return;
                        }
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The pay state is set before any message reaches the listener.
                                setPayEnable(rsp);
                                // Messages go out in the map's iteration order, one listener call
                                // each.
                                for (MsgItem msgItem : rsp.msgList.values()) {
                                    mOnNewDataListener.onNewData(msgItem);
                                }
                            }
                        });
                    }
                });
        // Sends the request; the response comes back later through the handler above.
        YSDKServer.getInstance().doRequest(request);
    }

    /** pay_data of the login scene tells the pay module whether pay is open. */
    private void setPayEnable(GetMsgListResponse rsp) {
        // If no pay module is registered, or it does not implement PayInterface, the pay state is
        // left as it is.
        Module pay = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_PAY);
        if (pay instanceof PayInterface) {
            ((PayInterface) pay).setPayEnable(rsp.isPayEnable, rsp.payMsg);
        }
    }
}
