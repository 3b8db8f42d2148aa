/*
 * Keeps the anti-addiction state for the process. The login check turns the server's judgement
 * JSON into instructions for the game's listener, or parks the login behind a register window
 * whose buttons either re-request it as a visitor or end it with a real-name demand. A foreground
 * play timer runs on SystemClock.elapsedRealtime. The pending login and the timer are shared
 * across threads and only changed in synchronized methods, while the window is only touched inside
 * runnables posted to the UI handler. init() must run before any window is shown or closed, since
 * it creates that handler.
 */
package com.tencent.ysdk.shell.module.antiaddiction.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.antiaddiction.AntiAddictionInterface;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.InnerInstruction;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.LoginJudgeModel;
import com.tencent.ysdk.shell.module.antiaddiction.impl.model.VisitorLoginModel;
import com.tencent.ysdk.shell.module.antiaddiction.impl.request.QueryCertificationRequest;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Anti-addiction module: runs the server's login judgement, keeps the visitor state and counts the
 * time the game spends in the foreground. Everything is off unless YSDK_ANTIADDICTION_SWITCH is on.
 */
public class AntiAddictModule extends Module implements AntiAddictionInterface {
    /**
     * Read with a default of false, so a missing config entry leaves the module off.
     */
    private static final String SWITCH_KEY = "YSDK_ANTIADDICTION_SWITCH";
    /** visitor_switch sent with the re-login when the user chooses to play as a visitor. */
    private static final int NEED_VISITOR_LOGIN = 1;

    /**
     * Created in init() on the looper YSDKSystem returns for 0; all window work is posted here.
     */
    private Handler mUiHandler;
    private AntiAddictListener mAntiAddictListener;
    private AntiRegisterWindowCloseListener mRegisterWindowCloseListener;
    /**
     * Set by the login check: true after an accepted visitor login, false once a normal judgement
     * runs.
     */
    private boolean mVisitorState = false;
    /**
     * Starts as YSDKSystem's debug flag in init(); setLogEnable overrides it later.
     */
    private boolean mLogEnable = false;
    /** The login waiting for the user's choice in the register window. */
    private InnerInstruction mPendingLogin;
    /**
     * Only read or written inside runnables posted to mUiHandler.
     */
    private Dialog mRegisterWindow;
    /** Foreground play time counted so far, and when the current foreground span began (0: none). */
    private long mPlayedMillis = 0;
    private long mStartMillis = 0;
    /**
     * True once a running span has been folded into the total, which lets
     * resetGameStartFromBackground restart only a timer that backgrounding stopped.
     */
    private boolean mPaused = false;

    public AntiAddictModule() {
        name = "antiAddiction";
    }

    @Override
    public void init() {
        super.init();
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
        mLogEnable = YSDKSystem.getInstance().isDebug();
    }

    private boolean isSwitchOn() {
        return Config.isSwitchEnabled(SWITCH_KEY, false);
    }

    /**
     * Returns true when the judgement takes the login over; the callback is then called once.
     */
    @Override
    public synchronized boolean checkAntiAddictionLoginRules(JSONObject judgeLoginData, JSONObject visitorLoginData,
            LoginAntiAddictCallBack cb, boolean isCheckRealName) {
        // With the switch off, the caller keeps the login and the callback is never used.
        if (!isSwitchOn()) {
            return false;
        }
        // This is the answer to the re-login asked for from the register window.
        if (isCheckRealName) {
            // Posted to the UI handler, so the old window closes after this method has returned.
            onRegisterWindowClose();
        }
        VisitorLoginModel visitor = new VisitorLoginModel(visitorLoginData);
        // visitorSwitch 1 means visitor play is on offer; the judgement inside the visitor data is
        // then used and judgeLoginData is ignored.
        if (visitor.visitorSwitch == 1) {
            // Accepted visitor login: the instructions are sent to the listener, but their result
            // is ignored and onVisitorLogin always follows.
            if (visitor.visitorLoginState == 1) {
                setVisitorState(true);
                notifyInstructions(visitor.loginJudgeModel);
                cb.onVisitorLogin();
            } else {
                // The login waits in mPendingLogin until the user picks a button; true is returned
                // now so the caller does not finish it.
                showRegisterWindow(new InnerInstruction(null, visitor, cb));
            }
            return true;
        }
        // A non-visitor judgement clears any visitor state left over from an earlier login.
        setVisitorState(false);
        LoginJudgeModel judge = new LoginJudgeModel(judgeLoginData);
        AntiAddictRet last = notifyInstructions(judge);
        // No usable judgement or no instructions, so the caller carries on with the login itself.
        if (last == null) {
            return false;
        }
        cb.onExecuteInstruction(last);
        return true;
    }

    /**
     * Tells the game each instruction of the judgement; returns the last one, null when there is none.
     */
    private AntiAddictRet notifyInstructions(LoginJudgeModel judge) {
        // A nonzero ret or a missing list gives null, and so does an empty list, because the loop
        // never runs.
        if (judge == null || judge.ret != 0 || judge.instructionList == null) {
            return null;
        }
        AntiAddictRet ret = null;
        for (SingleInstructionModel model : judge.instructionList) {
            // A new result for each instruction, so every listener call gets its own object and
            // only the last is returned. Title, msg and url keep AntiAddictRet's defaults wherever
            // the model's field is null.
            ret = new AntiAddictRet();
            ret.ret = 0;
            ret.flag = 0;
            ret.type = model.type;
            if (model.title != null) ret.title = model.title;
            if (model.msg != null) ret.msg = model.msg;
            if (model.url != null) ret.url = model.url;
            printLogInDebug("instruction " + ret.type + ": " + ret.title + " " + ret.msg);
            // With no listener the instructions are only logged, but the last one is still
            // returned for the caller to execute.
            if (mAntiAddictListener != null) {
                mAntiAddictListener.onInstructionNotify(ret);
            }
        }
        return ret;
    }

    /**
     * The user may play as a visitor or leave; leaving tells the login that real name is needed.
     */
    private void showRegisterWindow(final InnerInstruction pending) {
        // Stored before the post, while the login check still holds the lock, so a button tap
        // always finds it.
        mPendingLogin = pending;
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = YSDKSystem.getInstance().getActivity();
                // No activity to show the window on, so the login ends as if the user had closed
                // it.
                if (activity == null) {
                    refuseVisitor();
                    return;
                }
                // The layout, ids and style all resolve in the plugin context's resources through
                // Res.
                View view = LayoutInflater.from(activity).inflate(Res.layout("com_tencent_ysdk_anti_addiction_dialog"), null);
                view.findViewById(Res.id("com_tencent_ysdk_anti_addiction_dialog_visitor")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The window stays open; it goes away only when onRegisterWindowClose is
                        // next called, for example by a check with isCheckRealName set.
                        visitorLogin();
                    }
                });
                view.findViewById(Res.id("com_tencent_ysdk_anti_addiction_dialog_close")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refuses first so the login receives onRegisterRealName, then closes the
                        // window and notifies the close listener.
                        refuseVisitor();
                        onRegisterWindowClose();
                    }
                });
                if (mRegisterWindow != null && mRegisterWindow.isShowing()) {
                    // a later login's window replaces the one still open
                    mRegisterWindow.dismiss();
                }
                mRegisterWindow = new Dialog(activity, Res.style("com_tencent_ysdk_dialog_theme"));
                mRegisterWindow.setContentView(view);
                // Not cancelable: back presses and outside taps don't dismiss it, so the user must
                // choose one of the two buttons.
                mRegisterWindow.setCancelable(false);
                mRegisterWindow.show();
            }
        });
    }

    private synchronized void refuseVisitor() {
        if (mPendingLogin != null) {
            // The pending login is cleared after the callback, so a second tap or a later
            // visitorLogin does nothing.
            mPendingLogin.getLoginCallback().onRegisterRealName();
            mPendingLogin = null;
        }
    }

    @Override
    public void onRegisterWindowClose() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Already closed or never shown: there is nothing to dismiss, and the close
                // listener is not told.
                if (mRegisterWindow == null) {
                    return;
                }
                mRegisterWindow.dismiss();
                mRegisterWindow = null;
                if (mRegisterWindowCloseListener != null) {
                    mRegisterWindowCloseListener.onWindowClose();
                }
            }
        });
    }

    /**
     * The user chose to play as a visitor: the waiting login is sent again asking for it.
     */
    @Override
    public synchronized void visitorLogin() {
        if (mPendingLogin == null) {
            Logger.d(LOG_TAG, "visitorLogin: no login waiting");
            return;
        }
        // Taken and cleared under the lock, so each parked login is re-requested at most once.
        LoginAntiAddictCallBack cb = mPendingLogin.getLoginCallback();
        mPendingLogin = null;
        // Asks the caller to log in again with visitor_switch set to 1.
        cb.onRequestLogin(NEED_VISITOR_LOGIN);
    }

    @Override
    public boolean isVisitorState() {
        return mVisitorState;
    }

    @Override
    public void setVisitorState(boolean visitorState) {
        mVisitorState = visitorState;
    }

    @Override
    public synchronized boolean setGameStart() {
        if (!isSwitchOn()) {
            return false;
        }
        // Restarting discards any earlier total, and the timer runs from now.
        mPlayedMillis = 0;
        mStartMillis = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public synchronized boolean setGameEnd() {
        if (!isSwitchOn()) {
            return false;
        }
        // Folds the running span into the total first; clearing mPaused afterwards stops a later
        // return to the foreground from restarting the timer.
        setGameBackground();
        mPaused = false;
        return true;
    }

    @Override
    public synchronized void setGameBackground() {
        // A start of 0 means the timer is not running, so repeated background calls don't add the
        // same time twice.
        if (mStartMillis != 0) {
            // Example: started at 10_000 ms and backgrounded at 70_000 ms adds 60_000 ms to the
            // total.
            mPlayedMillis += SystemClock.elapsedRealtime() - mStartMillis;
            mStartMillis = 0;
            mPaused = true;
        }
    }

    @Override
    public synchronized void resetGameStartFromBackground() {
        // Restarts only a timer that backgrounding stopped; before setGameStart or after
        // setGameEnd it stays stopped.
        if (mPaused && mStartMillis == 0) {
            mStartMillis = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Seconds played in the foreground, -1 when anti-addiction is off.
     */
    @Override
    public synchronized int getGameDuration() {
        if (!isSwitchOn()) {
            return -1;
        }
        // Adds the running span without stopping the timer: 90_000 ms already counted plus a span
        // begun 30_500 ms ago gives 120_500 ms, truncated to 120 seconds.
        long played = mPlayedMillis;
        if (mStartMillis != 0) {
            played += SystemClock.elapsedRealtime() - mStartMillis;
        }
        return (int) (played / 1000);
    }

    @Override
    public void reportExecute(AntiAddictRet ret, long shouldWaitTime) {
        Map<String, String> info = new HashMap<String, String>();
        info.put("instructionType", String.valueOf(ret.type));
        info.put("instructionTitle", ret.title);
        info.put("shouldWaitTime", String.valueOf(shouldWaitTime));
        // This is -1 when the switch is off.
        info.put("gameDuration", String.valueOf(getGameDuration()));
        StatHelper.reportEventData("YSDK_AntiAddiction_ExecuteInstruction", 0, "", info, System.currentTimeMillis(), true, null, "");
    }

    @Override
    public void setAntiAddictionListener(AntiAddictListener listener) {
        mAntiAddictListener = listener;
    }

    @Override
    public void setRegisterWindowClose(AntiRegisterWindowCloseListener listener) {
        mRegisterWindowCloseListener = listener;
    }

    @Override
    public void setLogEnable(boolean enable) {
        mLogEnable = enable;
    }

    /**
     * Opens the real-name page for the logged-in user; the result only goes to the log.
     */
    @Override
    public void registerRealName() {
        // The platform, open id, token and nickname all come from the current login record.
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        RealNameApi.getInstance().showRegisterPage(ePlatform.getEnum(record.platform), record.open_id,
                accessToken(record), record.nick_name, new RealNameInnerListener() {
                    @Override
                    public void OnRegisterRealNameNotify(BaseRet ret) {
                        printLogInDebug("registerRealName ret " + ret.ret + " flag " + ret.flag);
                    }
                });
    }

    @Override
    public void queryCertification(QueryCertificationCallback cb) {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        // The request keeps the callback and answers it from the server's reply or from a failure.
        YSDKServer.getInstance().doRequest(new QueryCertificationRequest(ePlatform.getEnum(record.platform),
                record.open_id, accessToken(record), cb));
    }

    /** A guest's token is its pay token (openkey). */
    private static String accessToken(UserLoginRet record) {
        return record.platform == ePlatform.Guest.val() ? record.getPayToken() : record.getAccessToken();
    }

    @Override
    public void printLogInDebug(String msg) {
        // While logging is off, messages are dropped rather than kept.
        if (mLogEnable) {
            Logger.d(LOG_TAG, msg);
        }
    }
}
