/*
 * Public entry point for real-name and anti-addiction calls. A lazily created singleton looks up
 * the anti-addiction module from ModuleManager once, keeps it only if it implements
 * AntiAddictionInterface, and forwards each call to it. Without the module, every method does
 * nothing and returns a fixed fallback: false for boolean calls and -1 for the game duration. The
 * lookup is never repeated, so a module registered after the first getInstance call is not picked
 * up.
 */
package com.tencent.ysdk.shell.module.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.antiaddiction.listener.LoginAntiAddictCallBack;

import org.json.JSONObject;

/**
 * 实名制公开接口
 */
public class AntiAddictionApi
{
    /**
     * volatile is needed for the double-checked locking below, so that other threads see the
     * instance only after it is fully built.
     */
    private static volatile AntiAddictionApi mInstance = null;
    /**
     * Assigned only inside getInstance. It stays null when the manager or the module is missing,
     * or when the module has another type.
     */
    private AntiAddictionInterface antiAddictionImpl = null;

    public static AntiAddictionApi getInstance()
    {
        if (mInstance == null)
        {
            synchronized (AntiAddictionApi.class)
            {
                // This second check inside the lock makes two threads that both passed the outer
                // check create just one instance.
                if (mInstance == null)
                {
                    // publish only after the implementation has been attached
                    AntiAddictionApi api = new AntiAddictionApi();
                    ModuleManager moduleManager = ModuleManager.getInstance();
                    // With no ModuleManager the instance is still published, with a null
                    // implementation, and it stays that way.
                    if (moduleManager != null)
                    {
                        Module antiaddiction = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_ANTI_ADDICTION);
                        // instanceof is also false for a null module, so the missing-module case
                        // takes the logging branch.
                        if (antiaddiction instanceof AntiAddictionInterface)
                        {
                            api.antiAddictionImpl = (AntiAddictionInterface) antiaddiction;
                        }
                        else
                        {
                            Logger.d(AntiAddictionInterface.LOG_TAG,"getModuleByName anti addiction bad");
                        }
                    }
                    // Published only after the implementation is attached, so no reader sees an
                    // instance whose implementation is still being set.
                    mInstance = api;
                }
            }
        }
        return mInstance;
    }


    /**
     * With no implementation this returns false, and cb is not invoked here.
     */
    public boolean checkAntiAddictionLoginRules(JSONObject judgeLoginData, JSONObject visitorLoginData, LoginAntiAddictCallBack cb, boolean isCheckRealName)
    {
        if(antiAddictionImpl != null)
        {
            return antiAddictionImpl.checkAntiAddictionLoginRules(judgeLoginData, visitorLoginData, cb, isCheckRealName);
        }
        else
        {
            Logger.d("YSDK_RealName","checkAntiAddictionLoginRules bad");
        }
        return false;
    }

    public void onRegisterWindowClose()
    {
        if(antiAddictionImpl != null)
        {
            antiAddictionImpl.onRegisterWindowClose();
        }
        else
        {
            Logger.d("YSDK_RealName","onRegisterWindowClose bad");
        }
    }

    /**
     * Returns false when no implementation is attached, and the same holds for setGameEnd.
     */
    public boolean setGameStart()
    {
        if (antiAddictionImpl != null)
        {
            return antiAddictionImpl.setGameStart();
        }
        return false;
    }

    public boolean setGameEnd()
    {
        if (antiAddictionImpl != null)
        {
            return antiAddictionImpl.setGameEnd();
        }
        return false;
    }

    /**
     * Without an implementation, the instruction and wait time are dropped silently.
     */
    public void reportExecuteInstruction(AntiAddictRet instruction, long shouldWaitTime)
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.reportExecute(instruction, shouldWaitTime);
        }
    }

    /**
     * Listeners are not kept in this class. One set while the implementation is null is lost, and
     * so is one passed to setRegisterWindowCloseListener.
     */
    public void setAntiAddictListener(AntiAddictListener listener)
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.setAntiAddictionListener(listener);
        }
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener)
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.setRegisterWindowClose(listener);
        }
    }

    public void resetGameStartFromBackground()
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.resetGameStartFromBackground();
        }
    }

    public void setGameBackground()
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.setGameBackground();
        }
    }

    public void setLogEnable(boolean enable)
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.setLogEnable(enable);
        }
    }

    /**
     * Without an implementation the player is reported as not being a visitor.
     */
    public boolean isVisitorState()
    {
        if (antiAddictionImpl != null)
        {
            return antiAddictionImpl.isVisitorState();
        }

        return false;
    }

    public void setVisitorState(boolean visitorState)
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.setVisitorState(visitorState);
        }
    }

    public void visitorLogin()
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.visitorLogin();
        }
    }

    /**
     * 实名注册接口，不带callback
     */
    public void registerRealName()
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.registerRealName();
        }
    }

    /**
     * 实名查询接口
     * @param cb  回调
     */
    public void queryCertification(QueryCertificationCallback cb)
    {
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.queryCertification(cb);
        }
    }

    /**
     * 获取游戏时长
     *
     * @return -1 防沉迷未开启, >0 游戏时长
     */
    public int getGameDuration()
    {
        // The -1 fallback matches the documented "anti-addiction not enabled" value.
        if (antiAddictionImpl != null)
        {
            return antiAddictionImpl.getGameDuration();
        }

        return -1;
    }

    /**
     * 仅仅debug模式下，用来提示开发者的输出
     *
     * @param msg 打印信息
     */
    public void printLogInDebug(String msg)
    {
        // Without an implementation the debug message is dropped.
        if (antiAddictionImpl != null)
        {
            antiAddictionImpl.printLogInDebug(msg);
        }
    }

}
