/*
 * Forwards each pay call to the pay module found through ModuleManager, looking it up on first use
 * and caching it. Each public method fetches the implementation through
 * getOrLoadPayInnerInterface. If none is available, it logs an error and does nothing, and
 * getPayProductId returns an empty string. A failed lookup is not cached, so later calls retry
 * until the module becomes available.
 */
package com.tencent.ysdk.shell.module.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 充值相关接口，调用转发给延迟加载的支付模块实现。
 */
@YSDKSupportVersion("1.1.1")
public class PayApi {
    private static final String TAG = "YSDK.PayApi";
    /**
     * Stays null until a lookup finds a module that implements PayInterface; after that nothing in
     * this class resets it.
     */
    private PayInterface payInterfaceImp = null;//延迟加载，接口实例
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile PayApi instance;

    private PayApi() {
    }

    public static PayApi getInstance() {
        // The first check avoids the lock once the instance exists; the second, under the lock,
        // stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }

        return instance;
    }

    /**
     * <h1>充值</h1>
     *
     * @param offerId     offerId
     * @param zoneId      区服ID
     * @param isCanChange 用户是否可填写数字
     * @param sign        签名数据
     * @param remark      备注，透传给sdk
     * @param listener    回调监听.
     */
    public void recharge(String offerId, String zoneId,
                         boolean isCanChange, byte[] sign, String remark, PayListener listener) {
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            payInterface.recharge(offerId, zoneId, isCanChange, sign, remark, listener);
        } else {
            // The call is dropped here and the listener is not invoked, so the caller gets no pay
            // callback in this case.
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("recharge"));
        }
    }

    /**
     * <h1>商品购买</h1>
     *
     * @param offerId     offerId
     * @param zoneId      区服ID
     * @param isCanChange 用户是否可填写数字
     * @param sign        签名数据
     * @param remark      备注，透传给sdk
     * @param listener    回调监听.
     */
    public void bugGoods(
            String offerId, String zoneId, boolean isCanChange, byte[] sign, String remark,
            PayListener listener) {
        // Forwards to the implementation's six-argument buyGoods overload; the error log uses the
        // name bugGoods.
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            payInterface.buyGoods(offerId, zoneId, isCanChange, sign, remark, listener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("bugGoods"));
        }
    }

    /**
     * <h1>商品购买</h1>
     *
     * @param userKey     用户id验证key
     * @param payItem     商品信息
     * @param offerId     offerId
     * @param sign        签名数据
     * @param isCanChange 用户是否可填写数字
     * @param payChannel  支付方式
     * @param extra       扩展信息
     * @param listener    回调监听.
     */
    public void buyGoods(
            String userKey, PayItem payItem, String offerId, byte[] sign, boolean isCanChange, String payChannel,
            String extra, PayListener listener) {
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            payInterface.buyGoods(userKey, payItem, offerId, sign, isCanChange, payChannel, extra, listener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("buyGoods"));
        }
    }

    /**
     * <h1>充值，购买接口</h1>
     * 具体参数，请参考{@link PayBuyGoodsPara}
     *
     * @param para     充值购买信息
     * @param listener Pay callback
     */
    public void buyGoods(PayBuyGoodsPara para, PayListener listener) {
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            payInterface.buyGoods(para, listener);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("buyGoods"));
        }
    }

    /**
     * <h1>计算pid</h1>
     *
     * @param isCanChange 用户是否可填写数字
     * @param payItem     商品信息.
     * @param offerId     offerId
     * @param zoneId      区服ID
     * @return pid，支付模块不可用时返回空字符串
     */
    public String getPayProductId(boolean isCanChange, PayItem payItem, String offerId, String zoneId) {
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            return payInterface.getProductId(isCanChange, payItem, offerId, zoneId);
        }
        Logger.e(TAG, CommonUtils.getCommonNotifyMsg("getPayProductId"));

        return "";
    }

    /**
     * <h1>设置支付环境</h1>
     *
     * @param platformEnv 平台环境
     */
    public void setEnv(String platformEnv) {
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            payInterface.setEnv(platformEnv);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setEnv"));
        }
    }

    /**
     * <h1>计费sdk日志开关</h1>
     *
     * @param isEnable 是否开启
     */
    public void setLogEnable(boolean isEnable) {
        PayInterface payInterface = getOrLoadPayInnerInterface();
        if (payInterface != null) {
            payInterface.setLogEnable(isEnable);
        } else {
            Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setLogEnable"));
        }
    }

    /**
     * Returns the cached field only and never triggers a lookup, so it is null until some other
     * method of this class has loaded the module.
     */
    public PayInterface getPayInterfaceImp() {
        return payInterfaceImp;
    }

    private PayInterface getOrLoadPayInnerInterface() {
        // Once the module is found, it is returned without querying ModuleManager again.
        if (payInterfaceImp != null) {
            return payInterfaceImp;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module payModule = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_PAY);
            // instanceof also rejects null, so a missing module or one of another type leaves
            // payInterfaceImp null and the next call retries the lookup.
            if (payModule instanceof PayInterface) {
                payInterfaceImp = (PayInterface) payModule;
            }
        }

        // May be null; every caller in this class checks for null before use.
        return payInterfaceImp;
    }
}
