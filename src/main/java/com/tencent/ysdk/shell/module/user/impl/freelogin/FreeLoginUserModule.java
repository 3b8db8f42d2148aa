/*
 * Runs the free-login flow: it sends a cloud check-login request and turns the server reply into a
 * UserLoginRet for the registered listener. login() posts to a handler on YSDKSystem looper 0 and
 * loginWithMemory() posts to one on looper 1. Both handlers call loginAsync, which builds the
 * request from FreeLoginUserApiImpl's login info and attaches a response handler holding the start
 * time. That handler converts the reply to a FreeLoginRet, calls notifyGameLogin to store it in
 * mUserLoginRet and hand a copy to the listener, and then reports a stat event. Several interface
 * methods only log a warning and return null, false or nothing.
 */
package com.tencent.ysdk.shell.module.user.impl.freelogin;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginRequest;
import com.tencent.ysdk.shell.module.user.impl.freelogin.request.CloudGameFreeloginResponse;

import java.util.HashMap;
import java.util.Map;

public class FreeLoginUserModule extends Module implements UserInnerInterface {
    public static final String LOG_TAG = "YSDK_FREE_LOGIN";
    private static final int MSG_UI_FREE_LOGIN = 1;
    private static final int MSG_BG_FREE_LOGIN = 2;
    private static final String EVENT_FREE_LOGIN_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_FREELOGIN";

    /**
     * Last login result, with platform set to FreeLogin. notifyGameLogin replaces it, logout
     * clears it, and getLoginRecord creates an empty one when it is null.
     */
    private UserLoginRet mUserLoginRet;

    /**
     * May be null, in which case notifyGameLogin builds the result but calls no one.
     */
    private UserListener mUserListener;
    private Handler mUiHandler;
    private Handler mBgHandler;

    public FreeLoginUserModule() {
        // The base module is initialised before the two handlers are bound to their loopers.
        super.init();
        Logger.d(LOG_TAG, "FreeLoginUserModule init start");
        Looper loop = YSDKSystem.getInstance().getLooper(0);
        mUiHandler = new FreeLoginUserModule.HandlerInUI(loop);

        Looper bgLoop = YSDKSystem.getInstance().getLooper(1);
        mBgHandler = new FreeLoginUserModule.HandlerInBG(bgLoop);
        Logger.d(LOG_TAG, "FreeLoginUserModule init end");
    }

    private void loginAsync() {
        Logger.d("YSDK_LOGIN", "free login OK-loginAsync");
        // Taken before the request is built and kept in the response handler, so the stat event
        // reported on reply carries the time the request started.
        long reqStartTime = System.currentTimeMillis();
        FreeLoginUserModule.FreeLoginCheckResponseHandler checkHandler = new FreeLoginCheckResponseHandler(reqStartTime);

        CloudGameFreeloginRequest req = new CloudGameFreeloginRequest(
                FreeLoginUserApiImpl.getInstance().getLoginInfo(), checkHandler);
        YSDKServer.getInstance().doRequest(req);
    }

    /**
     * Static so CloudGameFreeloginRequest can also report when it cannot build its JSON. ret must
     * be non-null: a null ret is caught inside the try, but the report call below would still
     * dereference it. If a getter throws, the report is still sent with the arguments put before
     * the failure.
     */
    public static void reportFreeLoginEvent(FreeLoginRet ret, long startTime) {
        Logger.d("reportFreeLoginEvent");
        Map<String, String> inArgs = new HashMap();

        try {
            inArgs.put("isFirst", String.valueOf(ret.getUserType()));
            inArgs.put("channel", YSDKSystem.getInstance().getChannelId());
            inArgs.put("regChannel", ret.getRegChannel());
            inArgs.put("offerid", YSDKSystem.getInstance().getOfferId());
        } catch (Exception e) {
            Logger.e("sandbox", e);
        }

        StatHelper.reportApiEventWithDeviceInfo(EVENT_FREE_LOGIN_LOCAL_LOGIN, ret.flag, ret.msg, ret.platform, ret.open_id, inArgs, startTime, true);
    }

    private void notifyGameLogin(FreeLoginRet ret) {
        // A null result becomes a failure with ret 1 and flag 3104, so the listener is still
        // notified.
        if (ret == null) {
            ret = new FreeLoginRet();
            ret.ret = 1;
            ret.flag = 3104;
            ret.msg = "notify game login ret is null";
        }

        ret.setLoginType(0);
        // The stored record keeps platform FreeLogin. Only the copy handed to the listener has its
        // platform overwritten with the platform from the server result.
        this.mUserLoginRet = this.freeLoginRet2UserLoginRet(ret);
        UserLoginRet userLoginRet = new UserLoginRet();
        userLoginRet.copy(this.mUserLoginRet);
        userLoginRet.platform = ret.platform;
        int tokenType;
        // The type-6 token that freeLoginRet2UserLoginRet adds from access_token is retagged as
        // type 3 when the platform is WX and as type 1 otherwise.
        if (userLoginRet.platform == ePlatform.WX.val()) {
            tokenType = 3;
        } else {
            tokenType = 1;
        }

        userLoginRet.getTokenByType(6).type = tokenType;
        if (this.mUserListener != null) {
            this.mUserListener.OnLoginNotify(userLoginRet);
        }
    }

    /**
     * Wraps the result, forces the platform to FreeLogin and appends access_token as a token of
     * type 6. The token is skipped when ret is null.
     */
    private UserLoginRet freeLoginRet2UserLoginRet(FreeLoginRet ret) {
        Logger.d("YSDK_LOGIN", "FreeLoginRet2UserLoginRet>>>" + ret.toString());
        UserLoginRet userLoginRet = new UserLoginRet(ret);
        userLoginRet.platform = ePlatform.FreeLogin.val();
        if (ret != null) {
            UserToken userToken = new UserToken();
            userToken.type = 6;
            userToken.value = ret.access_token;
            userLoginRet.token.add(userToken);
        }

        return userLoginRet;
    }

    @Override
    public void login() {
        Logger.d("YSDK_LOGIN", "Free login OK-login");
        // loginAsync runs on the looper-0 handler's thread, not on the caller's thread.
        Message msg = new Message();
        msg.what = MSG_UI_FREE_LOGIN;
        mUiHandler.sendMessage(msg);
    }

    @Override
    public void loginWithMemory() {
        Logger.d("YSDK_LOGIN", "Free login OK-login");
        Message msg = new Message();
        msg.what = MSG_BG_FREE_LOGIN;
        mBgHandler.sendMessage(msg);
    }

    @Override
    public void logout() {
        Logger.d("YSDK", "Free logout!");
        // After logout, getLoginRecord returns a fresh empty record with platform FreeLogin.
        mUserLoginRet = null;
    }

    @Override
    public void loginWithLocalRecord(boolean refreshToken) {
        Logger.w("YSDK_DOCTOR", "Free login don't support loginWithLocalRecord!");
    }

    @Override
    public void loginWithLaunchRecord() {
        Logger.w("YSDK_DOCTOR", "Free login don't support loginWithLaunchRecord!");
    }

    @Override
    public WakeupRet handleIntent(Intent intent) {
        Logger.w("YSDK_DOCTOR", "Free login don't support handleIntent!");
        return null;
    }

    @Override
    public UserLoginRet getLoginRecord() {

        Logger.d("YSDK", "Free login getLoginRecord");
        // Created lazily so callers never get null from this method.
        if (null == this.mUserLoginRet) {
            this.mUserLoginRet = new UserLoginRet();
            mUserLoginRet.platform = ePlatform.FreeLogin.val();
        }

        return mUserLoginRet;
    }

    @Override
    public UserLoginRet getLaunchRecord() {
        Logger.w("YSDK_DOCTOR", "Free login don't support getLaunchRecord!");
        return null;
    }

    @Override
    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }

    @Override
    public void queryUserInfo(UserRelationListener listener) {
        Logger.w("YSDK_DOCTOR", "Free login don't support queryUserInfo!");
        if (listener != null) {
            // The listener is still called, with null, so callers waiting on it get an answer.
            listener.OnRelationNotify(null);
        }

    }

    @Override
    public Object getPlatformObject() {

        Logger.w("YSDK_DOCTOR", "Free login don't support getPlatformObject!");

        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("YSDK_LOGIN", "requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // Returning false reports that this module did not consume the activity result.
        return false;
    }

    /**
     * Maps the server reply to a login result. A ret of 0 is parsed as success. Any other ret
     * becomes a failure with flag 100105 and the server's message. On both paths the listener is
     * notified before the stat event is reported.
     */
    private class FreeLoginCheckResponseHandler implements HttpResponseHandler<CloudGameFreeloginResponse> {

        public FreeLoginCheckResponseHandler(long startTime) {
            mRequestStartTime = startTime;
        }

        /**
         * Field initializers run before the constructor body, so the start time set in the
         * constructor is the value that is kept.
         */
        private long mRequestStartTime = 0;

        @Override
        public void onResponse(CloudGameFreeloginResponse response) {
            Logger.d("YSDK_LOGIN", "FreeLoginUserModule#response>>>" + response.toString());
            if (response.ret == 0) {
                FreeLoginRet ret = new FreeLoginRet();
                ret.parseFreeLoginResponse(response);
                notifyGameLogin(ret);
                FreeLoginUserModule.reportFreeLoginEvent(ret, mRequestStartTime);
            } else {
                FreeLoginRet ret = new FreeLoginRet();
                ret.ret = 1;//失败
                ret.flag = 100105;
                ret.msg = response.msg;
                notifyGameLogin(ret);
                FreeLoginUserModule.reportFreeLoginEvent(ret, mRequestStartTime);
            }
        }
    }

    private class HandlerInUI extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        /**
         * Messages other than MSG_UI_FREE_LOGIN are ignored.
         */
        public void handleMessage(Message message) {
            switch (message.what) {
                case FreeLoginUserModule.MSG_UI_FREE_LOGIN:
                    Logger.d("YSDK_LOGIN", "loginAsync");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }

    private class HandlerInBG extends Handler {
        public HandlerInBG(Looper looper) {
            super(looper);
        }

        /**
         * Messages other than MSG_BG_FREE_LOGIN are ignored.
         */
        public void handleMessage(Message message) {
            switch (message.what) {
                case FreeLoginUserModule.MSG_BG_FREE_LOGIN:
                    Logger.d("YSDK_LOGIN", "loginAsync in bg");
                    loginAsync();
                    break;
                default:
                    break;
            }
        }
    }
}
