/*
 * Each recharge or buyGoods variant builds a billing game or goods request, and fillRequest fills
 * it from the current login record. launchPay then either refuses the order, when pay is switched
 * off or nobody is logged in, or passes it to the billing library or the sandbox with a
 * PayCallBack. setPayEnable holds the pay switch and the message to show when the switch refuses.
 * Every result, refusal or billing outcome, reaches the game's PayListener through notifyPay on
 * the UI looper. init must run before any pay call, because it creates the handler that notifyPay
 * posts to.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.midas.api.APMidasPayEntry;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.pay.DataSourceAfterPay;
import com.tencent.ysdk.shell.module.pay.PayInterface;
import com.tencent.ysdk.shell.module.sandbox.SandboxConfig;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Module "pay": turns each pay call into a billing order for the logged-in user (or, in the
 * sandbox, sends it to the host app), and tells the game the result on the UI looper. After each
 * billing result the after-pay broadcast asks for that scene's messages.
 */
public class PayModule extends Module implements PayInterface {
    /**
     * Created in init; any pay call before init has no handler to post its result to.
     */
    private Handler mUiHandler;
    /**
     * Pay is allowed until setPayEnable says otherwise.
     */
    private boolean mPayEnable = true;
    /**
     * Its text is toasted when launchPay refuses an order; null means the refusal shows no toast.
     */
    private MsgItem mPayDisableMsg = null;

    public PayModule() {
        name = "pay";
    }

    @Override
    public void init() {
        super.init();
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
    }

    @Override
    protected void selfCheck() {
        PayModuleSelfCheck.checkPermission();
        PayModuleSelfCheck.checkSDKConfig();
    }

    @Override
    public void recharge(String offerId, String zoneId, boolean isCanChange, byte[] withSign,
                         String remark, PayListener payNotify) {
        // recharge sends a game request, while both buyGoods forms send a goods request; the rest
        // of the filling is shared.
        APMidasGameRequest request = new APMidasGameRequest();
        fillRequest(request, offerId, zoneId, isCanChange, withSign, remark);
        launchPay(request, payNotify);
    }

    @Override
    public void buyGoods(String offerId, String zoneId, boolean isCanChange, byte[] withSign,
                         String remark, PayListener payNotify) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        fillRequest(request, offerId, zoneId, isCanChange, withSign, remark);
        launchPay(request, payNotify);
    }

    @Override
    public void buyGoods(String openId, PayItem payItem, String offerId, byte[] withSign,
                         boolean isCanChange, String payChannel, String extra, PayListener payNotify) {
        // Packs the positional arguments into a PayBuyGoodsPara; zoneId and remark are not set
        // here, so the request gets whatever the parameter object holds by default.
        PayBuyGoodsPara para = new PayBuyGoodsPara();
        para.userKey = openId;
        para.payItem = payItem;
        para.offerId = offerId;
        para.sign = withSign;
        para.isCanChange = isCanChange;
        para.payChannel = payChannel;
        para.extra = extra;
        buyGoods(para, payNotify);
    }

    @Override
    public void buyGoods(PayBuyGoodsPara buyParam, PayListener payNotify) {
        APMidasGoodsRequest request = new APMidasGoodsRequest();
        fillRequest(request, buyParam.offerId, buyParam.zoneId, buyParam.isCanChange, buyParam.sign,
                buyParam.remark);
        // fillRequest has already set openId from the login record; only a non-empty userKey
        // replaces it.
        if (!TextUtils.isEmpty(buyParam.userKey)) {
            request.openId = buyParam.userKey;
        }
        request.mpInfo.payChannel = buyParam.payChannel;
        request.reserv = buyParam.extra;
        // Without a payItem, the product id and save value stay at the request's own defaults.
        if (buyParam.payItem != null) {
            request.prodcutId = getProductId(buyParam.isCanChange, buyParam.payItem, buyParam.offerId,
                    buyParam.zoneId);
            request.saveValue = String.valueOf(buyParam.payItem.num);
        }
        launchPay(request, payNotify);
    }

    /**
     * The same item, offer, zone and changeability always give the same id.
     */
    @Override
    public String getProductId(boolean isCanChange, PayItem payItem, String itemIndex, String zoneId) {
        // Example: itemIndex "o1", zone "2", id "gem", price 10, num 5, changeable gives
        // "o1_2_gem*10*5_1". buyGoods passes the offer id as itemIndex.
        return itemIndex + "_" + zoneId + "_" + payItem.id + "*" + payItem.price + "*" + payItem.num
                + (isCanChange ? "_1" : "_0");
    }

    @Override
    public void setEnv(String platformEnv) {
        APMidasPayEntry.setEnv(platformEnv);
    }

    @Override
    public void setPayEnable(boolean ysdkEnv, MsgItem msgItem) {
        // A false flag makes every later launchPay refuse; msgItem may be null, in which case a
        // refusal shows no toast.
        mPayEnable = ysdkEnv;
        mPayDisableMsg = msgItem;
    }

    @Override
    public void setLogEnable(boolean isEnable) {
        APMidasPayEntry.setLogEnable(isEnable);
    }

    private void fillRequest(APMidasBaseRequest request, String offerId, String zoneId,
                             boolean isCanChange, byte[] withSign, String remark) {
        // The login record is read when the request is built, so the order is billed to whoever is
        // logged in at that moment.
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        request.offerId = offerId;
        request.zoneId = zoneId;
        request.isCanChange = isCanChange;
        request.resData = withSign;
        request.remark = remark;
        request.openId = record.open_id;
        // Guests pay with their pay token, the other platforms with their access token.
        request.openKey = 7 == record.platform ? record.getPayToken() : record.getAccessToken();
        request.pf = record.pf;
        request.pfKey = record.pf_key;
    }

    private void launchPay(APMidasBaseRequest request, PayListener payNotify) {
        // The switch is checked before the login, and a refused order never reaches the billing
        // library or the sandbox.
        if (!mPayEnable) {
            Logger.w(LOG_TAG, "pay is switched off");
            if (mPayDisableMsg != null) {
                // The text is taken now, so a later setPayEnable does not change a toast that is
                // already posted.
                final String text = mPayDisableMsg.getText();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(YSDKSystem.getInstance().getApplicationContext(), text,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
            notifyPay(payNotify, failure("pay is switched off"));
            return;
        }
        // Only a login record with ret 0 counts as logged in.
        if (UserApi.getInstance().getLoginRecord().ret != 0) {
            notifyPay(payNotify, failure("not logged in"));
            return;
        }
        PayCallBack callBack = new PayCallBack(payNotify);
        // Both paths get the same callback, so sandbox and normal results are mapped and broadcast
        // alike.
        if (SandboxConfig.isSandboxEnv()) {
            SandboxPayModule.getInstance().launchRemotePay(request, callBack);
        } else {
            APMidasPayEntry.launchPay(request, callBack);
        }
    }

    /**
     * A refusal has ret 1, flag left at PayRet's default, and the platform of the current login
     * record.
     */
    private PayRet failure(String msg) {
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.msg = msg;
        ret.platform = UserApi.getInstance().getLoginRecord().platform;
        return ret;
    }

    /**
     * The result is logged even when payNotify is null; the post makes the listener always run on
     * the UI looper, whichever thread delivers the result.
     */
    private void notifyPay(final PayListener payNotify, final PayRet ret) {
        Logger.d(LOG_TAG, "pay result ret=" + ret.ret + " flag=" + ret.flag + " msg=" + ret.msg);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (payNotify != null) {
                    payNotify.OnPayNotify(ret);
                }
            }
        });
    }

    /**
     * Hears one order's billing result, hands it to the game as a PayRet and sends the after-pay
     * broadcast.
     */
    public class PayCallBack implements IAPMidasPayCallBack {
        private final PayListener mPayNotify;

        PayCallBack(PayListener payNotify) {
            mPayNotify = payNotify;
        }

        @Override
        public void MidasPayCallBack(APMidasResponse response) {
            PayRet ret = new PayRet();
            // Only PAYRESULT_SUCC maps to ret 0; the raw result code is kept in flag.
            ret.ret = response.getResultCode() == APMidasResponse.PAYRESULT_SUCC ? 0 : 1;
            ret.flag = response.getResultCode();
            ret.msg = response.getResultMsg();
            ret.platform = UserApi.getInstance().getLoginRecord().platform;
            ret.realSaveNum = response.getRealSaveNum();
            ret.payChannel = response.getPayChannel();
            ret.payState = response.getPayState();
            ret.provideState = response.getProvideState();
            ret.extendInfo = response.getExtendInfo();
            ret.payReserve1 = response.getPayReserve1();
            ret.payReserve2 = response.getPayReserve2();
            ret.payReserve3 = response.getPayReserve3();
            // notifyPay only posts, so the game's listener may run after the broadcast below is
            // sent.
            notifyPay(mPayNotify, ret);

            Intent intent = new Intent(DataSourceAfterPay.PUSH_ACTION);
            // Success asks for the after-pay scene and any other code asks for the failed scene;
            // the error code is the flag as a string.
            intent.putExtra(DataSourceAfterPay.PAY_SCENE, ret.ret == 0
                    ? DataSourceAfterPay.SCENE_AFTERPAY : DataSourceAfterPay.SCENE_AFTERPAY_FAILED);
            intent.putExtra(DataSourceAfterPay.PAY_ERRORCODE, String.valueOf(ret.flag));
            // A local broadcast stays inside this process, where DataSourceAfterPay can receive
            // it.
            LocalBroadcastManager.getInstance(YSDKSystem.getInstance().getApplicationContext())
                    .sendBroadcast(intent);
        }

        @Override
        public void MidasPayNeedLogin() {
            // A re-login request is reported as a failure with no after-pay broadcast.
            notifyPay(mPayNotify, failure("the billing service asks to log in again"));
        }
    }
}
