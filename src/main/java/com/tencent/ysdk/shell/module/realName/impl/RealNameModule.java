/*
 * Runs the real-name registration flow by passing work between a UI handler and a background
 * handler. showRegisterPage stores the login context and the login listener. The UI handler then
 * either reports a skip or opens RegisterRealNameActivity. Later, registerRealName sends the form
 * data from the background handler and fills in the stored open id, platform and token. The server
 * reply comes back through the UI handler to the page listener. init must run before any other
 * call, because every posting method uses the handlers it creates.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.realName.RealNameInterface;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequest;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameResponse;

public class RealNameModule extends Module implements RealNameInterface {
    /**
     * Message codes: 1 and 3 go to the UI handler, 2 and 4 to the background handler.
     */
    private static final int MSG_REAL_NAME_NOTIFY_RESULT_TO_LOGIN_MODULE = 4;

    private static final int MSG_REAL_NAME_NOTIFY_RESULT_TO_UI = 3;

    private static final int MSG_REAL_NAME_REGISTER_REAL_NAME = 2;

    private static final int MSG_REAL_NAME_SHOW_REGISTER = 1;

    private static final String TAG = "YSDK_RealName";

    /**
     * Access token from showRegisterPage, copied into every register request; a request sent
     * before showRegisterPage carries this empty default.
     */
    private String mATK = "";

    private Handler mBGHandler = null;
    /**
     * Stays null until showRegisterPage runs; getUserLoginPlatform turns null into ePlatform.None.
     */
    private ePlatform mLoginPlatform = null;
    /**
     * Login-side listener, set by showRegisterPage and never cleared, so each later skip, start
     * failure or notify reaches the same one.
     */
    private RealNameInnerListener mMaoYangRealNameInnerListener = null;
    private String mNickName = "";
    private String mOpenId = "";
    private Handler mUiHandler = null;
    /**
     * Page-side listener, replaced on every registerRealName call, even when that call's para is
     * null and nothing is sent.
     */
    private RealNameInnerListener mUiRealNameInnerListener = null;

    public RealNameModule() {
        name = "realName";
    }

    public void init() {
        super.init();
        Logger.d(TAG, "RealNameModule init start");
        // These fields are assigned only here, and the posting methods use them without a null
        // check, so init must come first.
        this.mUiHandler = new HandlerInUI(YSDKSystem.getInstance().getLooper(0));
        this.mBGHandler = new HandlerInBG(YSDKSystem.getInstance().getLooper(1));
        Logger.d(TAG, "RealNameModule init end");
    }

    protected void selfCheck() {
        RealNameModuleSelfCheck.checkSDKConfig();
    }

    public ePlatform getUserLoginPlatform() {
        if (this.mLoginPlatform != null) {
            return this.mLoginPlatform;
        }
        Logger.d(TAG, "mLoginPlatform  is null");
        return ePlatform.None;
    }

    public String getUserNickname() {
        // Whatever YSDKTextUtils.ckIsEmpty treats as empty comes back as an empty string rather
        // than the stored value.
        if (!YSDKTextUtils.ckIsEmpty(this.mNickName)) {
            return this.mNickName;
        }
        Logger.d(TAG, "mNickName  is null");
        return "";
    }

    public void showRegisterPage(ePlatform platform, String openid, String atk, String nickName,
            RealNameInnerListener realNameInnerListener) {
        Logger.d(TAG, "platform:" + platform);
        Logger.d(TAG, "openid:" + openid);
        Logger.d(TAG, "nickName:" + nickName);
        // Stored before the message is posted, so the UI-thread step and any later
        // registerRealNameAsync read this login's values.
        this.mLoginPlatform = platform;
        this.mOpenId = openid;
        this.mATK = atk;
        this.mNickName = nickName;
        this.mMaoYangRealNameInnerListener = realNameInnerListener;
        Message msg = new Message();
        // HandlerInUI handles it and runs showRegisterPageAsync.
        msg.what = MSG_REAL_NAME_SHOW_REGISTER;
        this.mUiHandler.sendMessage(msg);
    }

    public void showRegisterPageAsync() {
        // An enabled switch means skip: no page opens and the login listener gets ret 0 with flag
        // 0, the same codes a successful server reply maps to.
        boolean isSkipRealName = Config.isSwitchEnabled("YSDK_REAL_NAME_SWITCH", false);
        Logger.d(TAG, "isSkipRealName:" + isSkipRealName);
        if (isSkipRealName) {
            BaseRet ret = new BaseRet();
            ret.ret = 0;
            ret.flag = 0;
            ret.msg = "app skip real name auth ";
            notifyRegisterRealNameToLoginModule(ret);
            return;
        }
        Intent intent = new Intent();
        intent.setClass(YSDKSystem.getInstance().getActivity(), RegisterRealNameActivity.class);
        try {
            YSDKSystem.getInstance().getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
            BaseRet baseRet = new BaseRet();
            baseRet.ret = 1;
            baseRet.flag = 3101;
            baseRet.msg = "ActivityNotFoundException e " + e.toString();
            notifyRegisterRealNameToLoginModule(baseRet);
        }
    }

    /**
     * Sent to the background handler, so the login listener is always called off the UI
     * looper.
     */
    public void notifyRegisterRealNameToLoginModule(BaseRet ret) {
        Message msg = new Message();
        msg.what = MSG_REAL_NAME_NOTIFY_RESULT_TO_LOGIN_MODULE;
        msg.obj = ret;
        this.mBGHandler.sendMessage(msg);
    }

    public void notifyRegisterRealNameToLoginModuleAsync(BaseRet ret) {
        Logger.d(TAG, "notifyRegisterRealNameToLoginModule");
        // A null result is ignored without logging, and no listener is told.
        if (ret != null) {
            Logger.d(TAG, ret.toString());
            if (this.mMaoYangRealNameInnerListener != null) {
                Logger.d(TAG, "mMaoYangRealNameInnerListener OnRegisterRealNameNotify");
                this.mMaoYangRealNameInnerListener.OnRegisterRealNameNotify(ret);
                return;
            }
            Logger.e(TAG, "mMaoYangRealNameInnerListener is null");
        }
    }

    public void registerRealName(RegisterRealNameRequestPara para, RealNameInnerListener realNameInnerListener) {
        Logger.d(TAG, "registerRealName");
        // Stored before the null check, so a null para still replaces the listener, but no request
        // is sent and that listener is never called.
        this.mUiRealNameInnerListener = realNameInnerListener;
        if (para != null) {
            Message msg = new Message();
            msg.what = MSG_REAL_NAME_REGISTER_REAL_NAME;
            msg.obj = para;
            this.mBGHandler.sendMessage(msg);
        }
    }

    public void registerRealNameAsync(RegisterRealNameRequestPara para) {
        Logger.d(TAG, "registerRealNameAsync");
        RegisterRealNameResponseHandler handler = new RegisterRealNameResponseHandler();
        handler.registerRealNameRequestPara = para;
        // The handler holds the same object as para, so these writes also change the request built
        // below and override any open_id, platform or access_token the caller set; before
        // showRegisterPage they become "", null and "".
        handler.registerRealNameRequestPara.open_id = this.mOpenId;
        handler.registerRealNameRequestPara.platform = this.mLoginPlatform;
        handler.registerRealNameRequestPara.access_token = this.mATK;
        // The reply arrives in RegisterRealNameResponseHandler.onResponse, which hands it to the
        // UI handler.
        YSDKServer.getInstance().doRequest(new RegisterRealNameRequest(para, handler));
    }

    /**
     * Moves the result onto the UI handler before the page listener is called.
     */
    private void notifyRegisterResultToUi(BaseRet ret) {
        Message msg = new Message();
        msg.what = MSG_REAL_NAME_NOTIFY_RESULT_TO_UI;
        msg.obj = ret;
        this.mUiHandler.sendMessage(msg);
    }

    private void notifyRegisterResultToUiAsync(BaseRet ret) {
        Logger.d(TAG, "notifyRegisterResultToUiAsync");
        if (ret != null) {
            Logger.d(TAG, ret.toString());
            if (this.mUiRealNameInnerListener != null) {
                Logger.d(TAG, "mUiRealNameInnerListener OnRegisterRealNameNotify");
                this.mUiRealNameInnerListener.OnRegisterRealNameNotify(ret);
                return;
            }
            Logger.e(TAG, "mUiRealNameInnerListener is null");
        }
    }

    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REAL_NAME_SHOW_REGISTER:
                    Logger.d(RealNameModule.TAG, "showRegisterPageAsync");
                    RealNameModule.this.showRegisterPageAsync();
                    return;
                case MSG_REAL_NAME_NOTIFY_RESULT_TO_UI:
                    // instanceof also rejects a null obj, so a message with no payload is logged
                    // and dropped.
                    if (msg.obj instanceof BaseRet) {
                        Logger.d(RealNameModule.TAG, "notifyRegisterResultToUiAsync");
                        RealNameModule.this.notifyRegisterResultToUiAsync((BaseRet) msg.obj);
                        return;
                    }
                    Logger.e(RealNameModule.TAG, "notifyRegisterResultToUiAsync is bad");
                    return;
                default:
                    return;
            }
        }
    }

    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REAL_NAME_REGISTER_REAL_NAME:
                    // A message without a RegisterRealNameRequestPara is dropped, so no
                    // result reaches the page listener.
                    if (msg.obj instanceof RegisterRealNameRequestPara) {
                        Logger.d(RealNameModule.TAG, "registerRealNameAsync");
                        RealNameModule.this.registerRealNameAsync((RegisterRealNameRequestPara) msg.obj);
                        return;
                    }
                    Logger.e(RealNameModule.TAG, "RegisterRealNameRequestPara is bad , not instanceof RegisterRealNameRequestPara");
                    return;
                case MSG_REAL_NAME_NOTIFY_RESULT_TO_LOGIN_MODULE:
                    if (msg.obj instanceof BaseRet) {
                        Logger.d(RealNameModule.TAG, "notifyRegisterRealNameToLoginModuleAsync");
                        RealNameModule.this.notifyRegisterRealNameToLoginModuleAsync((BaseRet) msg.obj);
                        return;
                    }
                    Logger.e(RealNameModule.TAG, "notifyRegisterRealNameToLoginModuleAsync is bad");
                    return;
                default:
                    return;
            }
        }
    }

    private class RegisterRealNameResponseHandler implements HttpResponseHandler<RegisterRealNameResponse> {
        /**
         * Set by registerRealNameAsync; onResponse does not read it.
         */
        protected RegisterRealNameRequestPara registerRealNameRequestPara = null;

        private RegisterRealNameResponseHandler() {
        }

        public void onResponse(RegisterRealNameResponse resp) {
            Logger.d(resp.toString());
            // The page listener is checked here and again on the UI thread, because
            // registerRealName can replace it in between; if it is null now, the reply is dropped
            // before reaching the UI handler.
            if (RealNameModule.this.mUiRealNameInnerListener != null) {
                BaseRet ret = new BaseRet();
                // Only flag 0 counts as success: flag 0 gives ret 0, and any other flag, such as
                // 5, gives ret 1; the server flag and message are passed on unchanged.
                if (resp.flag == 0) {
                    ret.ret = 0;
                } else {
                    ret.ret = 1;
                }
                ret.flag = resp.flag;
                ret.msg = resp.msg;
                RealNameModule.this.notifyRegisterResultToUi(ret);
                return;
            }
            Logger.e("mUiRealNameInnerListener is null");
        }
    }
}
