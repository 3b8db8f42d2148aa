/*
 * Guest-platform user module: login posts a message to a handler on a YSDKSystem looper, which
 * sends a guest login request carrying the last saved open_id and registration channel. The
 * response handler builds a GuestUserLoginRet and lets the anti-addiction rules decide the
 * outcome. On success the record is saved to the database and the memory cache, the registered
 * UserListener is notified and a stat event is reported. A re-login asked for by those rules
 * returns through the same handler as a second message type that repeats the request with a
 * visitor switch. init must run before login because the handler is created there; logout clears
 * the stored records and the cache.
 */
package com.tencent.ysdk.shell.module.user.impl.guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionApi;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.impl.UserInnerInterface;
import com.tencent.ysdk.shell.module.user.impl.guest.db.GuestUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginRequest;
import com.tencent.ysdk.shell.module.user.impl.guest.request.GuestUserLoginResponse;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule
        extends Module
        implements UserInnerInterface {
    public static final String LOG_TAG = "YSDK_USER_GUEST";
    private static final String EVENT_GUEST_LOCAL_LOGIN = "YSDK_User_Login_LocalLogin_GUEST";
    private static final String STAT_LOGIN_PLATFORM_GUEST = "guest";
    private static final int MSG_UI_USER_GUEST_LOGIN = 1;
    private static final int MSG_UI_USER_GUEST_REALNAME_LOGIN = 2;
    /**
     * Memory copy of the last guest record: null means it is read from the database on next
     * access, it is replaced on each save and cleared on logout.
     */
    private GuestUserLoginRet mLocalLoginRet = null;
    private UserListener mUserListener;
    private Handler mUiHandler;

    public void init() {
        super.init();
        Logger.d("YSDK_USER_GUEST", "GuestUserModule init start");

        // Every login request and real-name re-login starts from this looper's thread, because
        // both go through mUiHandler.
        Looper looper = YSDKSystem.getInstance().getLooper(0);
        this.mUiHandler = new HandlerInUI(looper);

        Logger.d("YSDK_USER_GUEST", "GuestUserModule init end");
    }

    public void login() {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "login");
        // The request is not sent here; message 1 makes loginAsync run on the handler's thread.
        Message msg = new Message();
        msg.what = MSG_UI_USER_GUEST_LOGIN;
        this.mUiHandler.sendMessage(msg);
    }

    public void loginWithMemory() {
        Logger.d("YSDK_DOCTOR", "Guest WX not support this kind of login");
    }

    private void loginAsync() {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "loginAsync");

        Logger.d("YSDK_LOGIN_GUEST", "request guest login");
        long requestStartTime = System.currentTimeMillis();

        GuestUserCheckResponseHandler handler = new GuestUserCheckResponseHandler(requestStartTime, false);

        // The previous guest's open_id and registration channel come from the cache or the
        // database, letting the server recognise a returning guest.
        GuestUserLoginRet lastLoginRet = getGuestLoginRet();

        GuestUserLoginRequest request = new GuestUserLoginRequest(lastLoginRet.open_id, lastLoginRet.getRegChannel(), handler);

        YSDKServer.getInstance().doRequest(request);
    }

    private void verifyRealnameLoginAsync(GuestUserLoginRet ret, int visitorSwitch) {
        // A null record skips the request; otherwise it is built from the cached last record as in
        // loginAsync, but the response handler is marked as a real-name check and the visitor
        // switch is attached.
        if (ret != null) {
            long requestStartTime = System.currentTimeMillis();

            GuestUserCheckResponseHandler checkResponseHandler = new GuestUserCheckResponseHandler(requestStartTime, true);

            GuestUserLoginRet lastLoginRet = getGuestLoginRet();

            GuestUserLoginRequest request = new GuestUserLoginRequest(lastLoginRet.open_id, lastLoginRet.getRegChannel(), checkResponseHandler);

            request.setVisitorSwitch(visitorSwitch);
            YSDKServer.getInstance().doRequest(request);
        }
    }

    private GuestUserLoginRet getGuestLoginRet() {
        Logger.d("YSDK_USER_GUEST", "getGuestLoginRet");
        // Lazy load: the database is read only when nothing is cached yet.
        if (this.mLocalLoginRet == null) {
            this.mLocalLoginRet = readLastGuestUserLoginRetFromDB();
        }
        return this.mLocalLoginRet;
    }

    private GuestUserLoginRet readLastGuestUserLoginRetFromDB() {
        Logger.d("YSDK_USER_GUEST", "read Last GuestUserLoginRet Form DB");
        return GuestUserTableModel.readLastUserLoginRet();
    }

    private void notifyGameLogin(GuestUserLoginRet ret) {
        // A null result becomes a failure record (ret=1, flag=3000) so the listener still gets a
        // callback.
        if (ret == null) {
            ret = new GuestUserLoginRet();
            ret.ret = 1;
            ret.flag = 3000;
            ret.msg = "notify game login ret is null";
        }
        ret.setLoginType(0);

        // Without a registered listener the result is dropped; nothing queues it for a later
        // listener.
        if ((this.mUserListener != null) && (ret != null)) {
            Logger.d("YSDK_LOGIN_GUEST", "login notify ret " + ret.ret + " , flag " + ret.flag);
            UserLoginRet userLoginRet = guestUserLoginRet2UserLoginRet(ret);

            this.mUserListener.OnLoginNotify(userLoginRet);
        }
    }

    private boolean saveGuestLoginRetToDB(GuestUserLoginRet ret) {
        Logger.d("YSDK_USER_GUEST", "save saveGuestLoginRetToDB To DB");

        // The cache is updated before the database write, so getLoginRecord returns the new record
        // in this session even if saving fails.
        this.mLocalLoginRet = ret;

        return GuestUserTableModel.saveUserLoginRet(ret);
    }

    public void logout() {
        Logger.d("YSDK_USER_GUEST", "Guest OK" + "-" + "logout");
        // The count returned by the database clear is only logged.
        int userNum = GuestUserTableModel.clearUserLoginRet();

        // Clearing the cache makes the next read go to the database, which was just emptied.
        this.mLocalLoginRet = null;

        Logger.d("logoutAsync userNum:" + userNum);
    }

    public void loginWithLocalRecord(boolean doBackgroundLogin) {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "loginWithLocalRecord");

    }

    public void loginWithLaunchRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "loginWithLaunchRecord");

    }

    public WakeupRet handleIntent(Intent intent) {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "handleIntent");


        return null;
    }

    public UserLoginRet getLoginRecord() {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "getLoginRecord");

        GuestUserLoginRet ret = getGuestLoginRet();

        return guestUserLoginRet2UserLoginRet(ret);
    }

    private UserLoginRet guestUserLoginRet2UserLoginRet(GuestUserLoginRet ret) {
        Logger.d("YSDK_USER_GUEST", "GuestUserLoginRet2UserLoginRet");

        UserLoginRet result = new UserLoginRet(ret);

        // The platform is forced to Guest whatever the copied record held.
        result.platform = ePlatform.Guest.val();

        // The pay token is added as a token of type 5 only when there is a guest record to take it
        // from.
        if (ret != null) {
            UserToken payToken = new UserToken();
            payToken.type = 5;
            payToken.value = ret.pay_token;
            result.token.add(payToken);
        }

        return result;
    }

    private void reportGuestLoginEvent(GuestUserLoginRet result, long requestStartTime) {
        Logger.d("reportGuestLogin");
        Map<String, String> info = new HashMap();
        // A failure while filling the map is caught and printed, so the event is still reported
        // with the fields added before it.
        try {
            info.put("isFirst", String.valueOf(result.getUserType()));
            info.put("channel", YSDKSystem.getInstance().getChannelId());
            info.put("regChannel", result.getRegChannel());
            info.put("offerid", YSDKSystem.getInstance().getOfferId());
            info.put("loginPlatform", STAT_LOGIN_PLATFORM_GUEST);
            info.put("loginType", "6");
            info.put("loginErrorCode", String.valueOf(result.flag));
            info.put("loginResponseErrorCode", String.valueOf(result.errorCode));

            info.put("loginIsVisitor", AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0");
            Logger.d("loginIsVisitor" + (AntiAddictionApi.getInstance().isVisitorState() ? "1" : "0"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event name depends only on the flag: the server-error path sets flag 100105, so it
        // reports YSDK_User_Login_Fail with the server's own flag in loginResponseErrorCode.
        if (result.flag == 0) {
            StatHelper.reportEventData("YSDK_User_Login_Success", result.flag, result.msg, ePlatform.Guest.val(), result.open_id, info, requestStartTime, true, StatConstants.EventType.Click, "");
        } else {
            StatHelper.reportEventData("YSDK_User_Login_Fail", result.flag, result.msg, ePlatform.Guest.val(), result.open_id, info, requestStartTime, true, StatConstants.EventType.Click, "");
        }
    }

    public UserLoginRet getLaunchRecord() {
        // A fresh record carrying only the guest platform and an empty pay token; no launch data
        // is read.
        return new GuestUserLoginRet();
    }

    public void setUserListener(UserListener listener) {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "setUserListener");
        this.mUserListener = listener;
    }

    public void queryUserInfo(UserRelationListener listener) {
        Logger.d("YSDK_DOCTOR", "Guest OK" + "-" + "queryUserInfo");

        // Guests have no relation data, so this always reports failure (ret=1, flag=3201).
        UserRelationRet relationRet = new UserRelationRet();
        relationRet.info_type = 1;
        relationRet.platform = ePlatform.Guest.val();
        relationRet.ret = 1;
        relationRet.flag = 3201;
        // The listener passed in takes priority; the module's UserListener is the fallback, and
        // with neither the result is dropped.
        if (listener != null) {
            Logger.d("notify relation to :" + listener.toString());
            listener.OnRelationNotify(relationRet);
        } else if (this.mUserListener != null) {
            this.mUserListener.OnRelationNotify(relationRet);
        }
    }

    public Object getPlatformObject() {
        // The guest platform value boxed as an Integer.
        return Integer.valueOf(ePlatform.Guest.val());
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Handles one guest login response; mRequestStartTime is in milliseconds and feeds the stat report.
     */
    private class GuestUserCheckResponseHandler
            implements HttpResponseHandler<GuestUserLoginResponse> {
        private long mRequestStartTime = 0L;
        /**
         * True only for requests sent by verifyRealnameLoginAsync; it is passed to the
         * anti-addiction check and, when the server rejects the login, makes the registration
         * window close.
         */
        private boolean mIsCheckRealName = false;

        GuestUserCheckResponseHandler(long requestStartTime, boolean isCheckRealName) {
            this.mRequestStartTime = requestStartTime;
            this.mIsCheckRealName = isCheckRealName;
        }

        public void onResponse(final GuestUserLoginResponse response) {
            Logger.d("YSDK_LOGIN_GUEST", "check token ret " + response.ret + " , flag " + response.flag);

            if (response.ret == 0) {
                final GuestUserLoginRet loginRet = new GuestUserLoginRet();
                loginRet.parseGuestLoginResponse(response);

                // A true result ends this path here, leaving the outcome to whichever callback
                // below is invoked.
                boolean needAntiAddiction = AntiAddictionApi.getInstance().checkAntiAddictionLoginRules(response.getJudgeLoginData(), response.getVisitorLoginData(), new LoginAntiAddictCallBack() {
                    public void onRegisterRealName() {
                        // The real-name registration outcome becomes failure flag 3103; it is
                        // reported but not saved, so the stored record keeps the previous guest.
                        loginRet.ret = 1;
                        loginRet.flag = 3103;
                        loginRet.msg = "user need register realname";

                        GuestUserModule.this.notifyGameLogin(loginRet);

                        GuestUserModule.this.reportGuestLoginEvent(loginRet, GuestUserModule.GuestUserCheckResponseHandler.this.mRequestStartTime);
                    }

                    public void onExecuteInstruction(AntiAddictRet antiAddictionRet) {
                        // The record is saved as parsed, with the server's ret and flag 0.
                        GuestUserModule.this.saveGuestLoginRetToDB(loginRet);

                        GuestUserModule.this.notifyGameLogin(loginRet);

                        GuestUserModule.this.reportGuestLoginEvent(loginRet, GuestUserModule.GuestUserCheckResponseHandler.this.mRequestStartTime);
                    }

                    public void onRequestLogin(int visitorSwitch) {
                        // Re-login goes back through the UI handler as MSG 2, carrying visitorSwitch
                        // in arg1 and the record in obj.
                        Message msg = new Message();
                        msg.what = MSG_UI_USER_GUEST_REALNAME_LOGIN;
                        msg.arg1 = visitorSwitch;
                        msg.obj = loginRet;
                        GuestUserModule.this.mUiHandler.sendMessage(msg);
                    }

                    public void onVisitorLogin() {
                        // Visitor login forces success (ret=0, flag=0) before the record is saved.
                        loginRet.ret = 0;
                        loginRet.flag = 0;
                        loginRet.msg = "visitor login";

                        GuestUserModule.this.saveGuestLoginRetToDB(loginRet);

                        GuestUserModule.this.notifyGameLogin(loginRet);

                        GuestUserModule.this.reportGuestLoginEvent(loginRet, GuestUserModule.GuestUserCheckResponseHandler.this.mRequestStartTime);
                    }
                }, this.mIsCheckRealName);
                if (needAntiAddiction) {
                    return;
                }

                // Saving before notifying means a listener that calls getLoginRecord already sees
                // the new record.
                GuestUserModule.this.saveGuestLoginRetToDB(loginRet);

                GuestUserModule.this.notifyGameLogin(loginRet);

                GuestUserModule.this.reportGuestLoginEvent(loginRet, this.mRequestStartTime);
            } else {
                // Any non-zero server ret becomes generic flag 100105, with the server's flag kept
                // in errorCode; nothing is saved, so the previous record stays.
                GuestUserLoginRet loginRet = new GuestUserLoginRet();
                loginRet.ret = 1;
                loginRet.flag = 100105;
                loginRet.errorCode = response.flag;
                loginRet.msg = response.msg;

                GuestUserModule.this.notifyGameLogin(loginRet);

                GuestUserModule.this.reportGuestLoginEvent(loginRet, this.mRequestStartTime);

                if (this.mIsCheckRealName) {
                    // Ends the real-name registration flow when its re-login is rejected.
                    AntiAddictionApi.getInstance().onRegisterWindowClose();
                }
            }
        }
    }

    private class HandlerInUI
            extends Handler {
        public HandlerInUI(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UI_USER_GUEST_LOGIN:
                    Logger.d("YSDK_USER_GUEST", "loginAsync");
                    GuestUserModule.this.loginAsync();
                    break;
                case MSG_UI_USER_GUEST_REALNAME_LOGIN:
                    // A message 2 without a GuestUserLoginRet in obj is ignored.
                    if (msg.obj instanceof GuestUserLoginRet) {
                        GuestUserModule.this.verifyRealnameLoginAsync((GuestUserLoginRet) msg.obj, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
