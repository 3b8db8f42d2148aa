/*
 * A singleton entry point for reporting stats, reading IMEI and switching the Beacon strategy,
 * which forwards each call to the stat module that ModuleManager looks up by name. Each instance
 * method first calls getOrLoadStatInnerInterface and does nothing, returns false or returns ""
 * when no loaded module implements StatInterface, so callers never need to check whether the
 * module is there. The static helpers read QIMEI, the serial number and the YYB install state
 * directly, and turn any failure into a default value instead of throwing.
 */
package com.tencent.ysdk.shell.module.stat;

import android.os.Build;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.apk.YYBUtils;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.Map;

/**
 *
 * 类说明：Stat模块的对外接口(API),委托给已加载的Stat模块实现
 */
@YSDKSupportVersion("1.0.0")
public class StatApi
{

    /**
     * volatile is what makes the double-checked locking in getInstance work, so another thread
     * never sees a half-built instance through this field.
     */
    private static volatile StatApi instance = null;

    /**
     * Stays null until a stat module is found; from then on every call reuses it without asking
     * ModuleManager again.
     */
    private StatInterface statInterfaceImp;

    private StatApi()
    {
    }

    /**
     *
     * @Title: getInstance
     * @Description: 获取实例
     */
    public static StatApi getInstance()
    {
        // The first check skips the lock on the common path, once the instance already exists.
        if (instance == null)
        {
            synchronized (StatApi.class)
            {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null)
                {
                    instance = new StatApi();
                }
            }
        }
        return instance;
    }


    public boolean reportEvent(
            final String eventName,
            boolean typeJava,
            long timeTaken,
            long size,
            Map<String, String> param,
            final Map<String, String> eventInfos,
            boolean realtime)
    {
        // Returns the module's own result, and false when no stat module is loaded.
        final StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null)
        {
            return statInterface.reportEvent(eventName, typeJava, timeTaken, size, param, eventInfos, realtime);
        }
        return false;
    }


    public void reportEvent(final String eventName,
                            final Map<String, String> param,
                            final boolean realtime)
    {
        // The event is dropped silently when no stat module is loaded.
        final StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null)
        {
           statInterface.reportEvent(eventName,param,realtime);
        }
    }

    /**
     * 获取IMEI
     */
    public String getIMEI()
    {
        String imei = "";
        final StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null)
        {
            imei = statInterface.getIMEI();
        }

        // Anything ckIsEmpty treats as empty comes back as "", so the missing-module case and an
        // empty module answer look the same to callers.
        return YSDKTextUtils.ckIsEmpty(imei) ? "" : imei;
    }

    /**
     * 获取qimei
     */
    public static String getQImei()
    {
        String qimei = "";
        try
        {
            // Any Exception is printed and the method returns "".
            qimei = DeviceUtils.getQImei();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return qimei;
    }

    /**
     * 获取设备序列号
     */
    public static String getSN()
    {
        String sn = "";
        try
        {
            // Reading the Build field can fail on some devices; in that case the stack trace is
            // printed and "" is returned.
            sn = Build.SERIAL;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return sn;
    }

    /**
     * 获取应用宝安装状态
     *
     * @return “0”:没有安装应用宝，“1”:安装应用宝
     */
    public static String getYYBInstallState()
    {
        boolean isInstalled;
        try
        {
            // Installed means getInstalledYYBInfo returned a non-null value. Any Throwable is
            // caught, including Errors, reported through StatHelper, and the method falls through
            // to "0".
            isInstalled = YYBUtils.getInstalledYYBInfo() != null;
            return isInstalled ? String.valueOf(1) : String.valueOf(0);
        }
        catch (Throwable e)
        {
            StatHelper.reportStatError(null, e);
        }
        return String.valueOf(0);
    }

    /**
     * 获取到StatInterface
     */
    private StatInterface getOrLoadStatInnerInterface()
    {
        if (statInterfaceImp != null) //单例
        {
            return statInterfaceImp;
        }
        // 获得模块管理器
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null)
        {
            // 根据名字获得指定的模块
            Module statModule = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_STAT);
            // instanceof also rejects a null module, so the field stays null and the next call
            // tries the lookup again.
            if (statModule instanceof StatInterface)
            {
                statInterfaceImp = (StatInterface) statModule;
            }
        }
        return statInterfaceImp;
    }

    /**
     * 切换Beacon上报策略
     */
    public void switchBeaconStrategy(boolean open){
        final StatInterface statInterface = getOrLoadStatInnerInterface();
        if (statInterface != null)
        {
            statInterface.switchBeaconStrategy(open);
        }
    }
}
