package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * Contract the antiAddiction module must implement to be picked up by AntiAddictionApi; the API
 * forwards each call unchanged.
 */
public interface AntiAddictionInterface
{

    /**
     * Log tag shared with AntiAddictionApi when the module lookup fails.
     */
    String LOG_TAG = "YSDK_AntiAddiction";

    /**
     * Returns true when the anti-addiction rules take the login over and answer through cb;
     * isCheckRealName and cb are passed through as given.
     */
    boolean checkAntiAddictionLoginRules(JSONObject judgeLoginData, JSONObject visitorLoginData, LoginAntiAddictCallBack cb, boolean isCheckRealName);

    void onRegisterWindowClose();

    boolean setGameStart();

    boolean setGameEnd();

    /**
     * shouldWaitTime is forwarded unchanged from reportExecuteInstruction.
     */
    void reportExecute(AntiAddictRet instruction, long shouldWaitTime);

    void setAntiAddictionListener(AntiAddictListener listener);

    void setRegisterWindowClose(AntiRegisterWindowCloseListener listener);

    /**
     * Counterpart to setGameBackground, called when the game returns to the foreground.
     */
    void resetGameStartFromBackground();

    void setGameBackground();

    void setLogEnable(boolean enable);

    boolean isVisitorState();


    void setVisitorState(boolean visitorState);

    void visitorLogin();

    /**
     * 实名注册接口，不带callback
     */
    void registerRealName();

    /**
     * 实名查询接口
     * @param cb 回调
     */
    void queryCertification(QueryCertificationCallback cb);

    /**
     * 获取游戏时长
     *
     * @return -1 防沉迷未开启, >0 游戏时长
     */
    int getGameDuration();

    /**
     * 仅仅debug模式下，用来提示开发者的输出
     *
     * @param msg 打印信息
     */
    void printLogInDebug(String msg);

}
