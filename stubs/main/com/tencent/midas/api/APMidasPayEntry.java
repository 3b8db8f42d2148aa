// Stands in for the billing SDK's (com.tencent.midas) entry point: takes a pay order and tells how it ended.
package com.tencent.midas.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks the order and answers on the main looper. No money moves here: every order ends unpaid
 * (resultCode PAYRESULT_CANCEL) unless a test has called setPaidForTest(true).
 */
public class APMidasPayEntry {
    private static final String TAG = "MidasStandIn";
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private static String sEnv = "release";
    private static boolean sLogEnable = false;
    private static boolean sPaid = false;

    public static void setEnv(String env) {
        sEnv = env;
    }

    public static void setLogEnable(boolean enable) {
        sLogEnable = enable;
    }

    /** Tests only: whether later orders end paid. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public static void launchPay(APMidasBaseRequest request, final IAPMidasPayCallBack callBack) {
        final APMidasResponse response = new APMidasResponse();
        String orderId = sEnv + "-" + request.offerId + "-" + ORDERS.incrementAndGet();
        if (TextUtils.isEmpty(request.offerId) || TextUtils.isEmpty(request.openId)
                || TextUtils.isEmpty(request.openKey)) {
            response.setResultCode(APMidasResponse.PAYRESULT_PARAMERROR);
            response.setResultMsg("offerId, openId and openKey are required");
        } else if (!sPaid) {
            response.setResultCode(APMidasResponse.PAYRESULT_CANCEL);
            response.setPayState(1);
            response.setResultMsg("order " + orderId + " was not paid");
        } else {
            String sku = request instanceof APMidasGoodsRequest
                    ? ((APMidasGoodsRequest) request).prodcutId : request.offerId;
            int saved = TextUtils.isDigitsOnly(request.saveValue) && !request.saveValue.isEmpty()
                    ? Integer.parseInt(request.saveValue) : 0;
            try {
                String order = new JSONObject().put("orderId", orderId).put("sku", sku)
                        .put("openId", request.openId).put("zoneId", request.zoneId)
                        .put("saveValue", saved).toString();
                APPurchase purchase = new APPurchase();
                purchase.mSku = sku;
                purchase.mOriginalJson = order;
                purchase.mSignature = sha256(order + request.openKey);
                response.setReceipt(purchase);
            } catch (Exception e) {
                Log.e(TAG, "receipt", e);
            }
            response.setResultCode(APMidasResponse.PAYRESULT_SUCC);
            response.setRealSaveNum(saved);
            response.setPayReserve1(orderId);
            response.setResultMsg("order " + orderId + " paid");
        }
        if (sLogEnable) {
            Log.d(TAG, response.getResultMsg());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.MidasPayCallBack(response);
            }
        });
    }

    private static String sha256(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
