/*
 * Runs a Midas payment in sandbox mode by handing it to another process instead of paying locally.
 * launchRemotePay fills the login-dependent fields of the request, turns it into JSON and sends it
 * to the YSDK server for encoding. The response handler passes the encoded data, with ids and a
 * generated pay id, to PipeSender as an IPC event. Results come back through sendPayCallback,
 * which rebuilds an APMidasResponse from the received map and hands it to the callback stored by
 * the last launchRemotePay, so a launch must come before any callback.
 */
package com.tencent.ysdk.shell.module.sandbox;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.pay.impl.PayModule;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeRequest;
import com.tencent.ysdk.shell.module.sandbox.business.PayInfoEncodeResponse;
import com.tencent.ysdk.shell.module.sandbox.pipe.PipeSender;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SandboxPayModule {

    public static final String TAG = "sandbox_pay";
    /**
     * Created lazily in getInstance without locking.
     */
    private static SandboxPayModule sInstance;
    /**
     * Static, so only the callback from the most recent launchRemotePay is kept. A second launch
     * before the first result arrives replaces it, and results then go to the newer callback.
     */
    private static PayModule.PayCallBack mPayCallback;

    public static SandboxPayModule getInstance() {
        if (sInstance == null) {
            sInstance = new SandboxPayModule();
        }
        return sInstance;
    }

    private SandboxPayModule() {
    }

    /**
     * Stores the callback before any check, so even a launch that stops on a missing offer id
     * replaces the previous callback; such a launch never calls it.
     */
    public void launchRemotePay(final APMidasBaseRequest request, PayModule.PayCallBack payCallback) {
        mPayCallback = payCallback;
        String offerId = SandboxConfig.getOfferId();
        if(TextUtils.isEmpty(offerId)){
            Logger.e(TAG,"guest pay failed, offerId == null");
            return;
        }

        // Sent as need_login_info; set to true only for QQ logins.
        boolean isNeedYYBRecord = false;

        // Guest logins only get the sandbox offer id. QQ logins also take pf and pfKey from the
        // free-login record and session type and id from SandboxConfig. Any other platform leaves
        // the request as the caller built it.
        if(UserApi.getInstance().getLoginPlatform() == ePlatform.Guest){
            request.offerId = offerId;
        }else if(UserApi.getInstance().getLoginPlatform() == ePlatform.QQ){
            request.pfKey = FreeLoginUserApiImpl.getInstance().getLoginRecord().pf_key;
            request.pf = FreeLoginUserApiImpl.getInstance().getLoginRecord().pf;
            request.offerId = offerId;
            request.sessionType = SandboxConfig.getSessionType();
            request.sessionId = SandboxConfig.getSessionId();
            isNeedYYBRecord = true;
        }

        String requestJson = convertToJson(request);
        // Copied into a final local so the anonymous handler can capture it.
        final boolean finalIsNeedYYBRecord = isNeedYYBRecord;
        PayInfoEncodeRequest pr = new PayInfoEncodeRequest(requestJson, new HttpResponseHandler<PayInfoEncodeResponse>() {
            @Override
            public void onResponse(PayInfoEncodeResponse response) {
                sendPayInfo(request, finalIsNeedYYBRecord,response);
            }
        });
        // Nothing further happens here; the rest of the flow runs in sendPayInfo when the
        // handler's onResponse is called.
        YSDKServer.getInstance().doRequest(pr);
    }

    /**
     * A failed or empty encode response only logs and returns, so the stored pay callback is never
     * called for it.
     */
    private void sendPayInfo(APMidasBaseRequest request,boolean needLoginInfo, PayInfoEncodeResponse response) {
        Logger.d(TAG, "PayInfoEncodeResponse == " + response.toString());
        if (!response.isRequestSuccess()) {
            Logger.e(TAG, "sandbox pay decode request failed,please check your param");
            return;
        }
        if (TextUtils.isEmpty(response.mData)) {
            Logger.e(TAG, "payinfo encode response is null,dose encode request failed ?");
            return;
        }
        Logger.d(TAG, "payinfo encode success, send to yyb");
        // A request that is neither a game nor a goods request builds this map but sends nothing.
        Map<String, String> sendParam = new HashMap<>();
        sendParam.put("pay_request", response.mData);
        sendParam.put("need_login_info", String.valueOf(needLoginInfo));
        sendParam.put("openid", request.openId);
        sendParam.put("appid", YSDKSystem.getInstance().getQQAppId());
        sendParam.put("offerid", request.offerId);
        // The pay id is an MD5 of openId, offerId and the current time in milliseconds joined as
        // text. For example "u1" + "o9" + 1234 hashes "u1o91234", so repeat payments by one user
        // get different ids, and a null openId becomes the text null.
        sendParam.put("payid", MD5.toMD5(request.openId + request.offerId + System.currentTimeMillis()));
        // IPC command ids: 256 for game pay, 4096 for goods pay
        if(request instanceof APMidasGameRequest) {
            PipeSender.getInstance().sendIPCEvent(256, sendParam);
        }else if(request instanceof APMidasGoodsRequest){
            PipeSender.getInstance().sendIPCEvent(4096, sendParam);
        }
    }

    /**
     * Serializes every request field into JSON with keys named exactly like the Midas fields,
     * including prodcutId and discoutId as spelled. mpInfo and extendInfo are nested as objects,
     * and resData is encoded with Base64.DEFAULT, which wraps long output into lines.
     * JSONObject.put with a null value removes the key, so unset fields are absent. Any request
     * that is not an APMidasGameRequest is cast to APMidasGoodsRequest. On a JSONException the
     * result is an empty string, which launchRemotePay still sends to the server.
     */
    private String convertToJson(APMidasBaseRequest request) {

        if (request instanceof APMidasGameRequest) {
            APMidasGameRequest gameRequest = (APMidasGameRequest) request;
            JSONObject gameRequestJson = new JSONObject();
            try {
                gameRequestJson.put("gameLogo", gameRequest.gameLogo);
                gameRequestJson.put("offerId", gameRequest.offerId);
                gameRequestJson.put("openId", gameRequest.openId);
                gameRequestJson.put("openKey", gameRequest.openKey);
                gameRequestJson.put("sessionId", gameRequest.sessionId);
                gameRequestJson.put("sessionType", gameRequest.sessionType);
                gameRequestJson.put("zoneId", gameRequest.zoneId);
                gameRequestJson.put("pf", gameRequest.pf);
                gameRequestJson.put("pfKey", gameRequest.pfKey);
                gameRequestJson.put("saveValue", gameRequest.saveValue);
                gameRequestJson.put("isCanChange", gameRequest.isCanChange);
                gameRequestJson.put("resId", gameRequest.resId);
                gameRequestJson.put("resData",Base64.encodeToString(gameRequest.resData,Base64.DEFAULT));
                gameRequestJson.put("acctType", gameRequest.acctType);
                gameRequestJson.put("reserv", gameRequest.reserv);
                gameRequestJson.put("remark", gameRequest.remark);
                gameRequestJson.put("mallType", gameRequest.mallType);
                gameRequestJson.put("h5Url", gameRequest.h5Url);


                // mpInfo and extendInfo are dereferenced directly, so both must be non-null on the
                // request; the same holds in the goods branch.
                JSONObject mpinfo = new JSONObject();
                mpinfo.put("payChannel", gameRequest.mpInfo.payChannel);
                mpinfo.put("discountType",gameRequest.mpInfo.discountType);
                mpinfo.put("discountUrl",gameRequest.mpInfo.discountUrl);
                mpinfo.put("drmInfo",gameRequest.mpInfo.drmInfo);
                mpinfo.put("discoutId",gameRequest.mpInfo.discoutId);
                mpinfo.put("extras",gameRequest.mpInfo.extras);

                gameRequestJson.put("mpInfo",mpinfo);


                JSONObject extendinfo = new JSONObject();
                extendinfo.put("unit",gameRequest.extendInfo.unit);
                extendinfo.put("isShowNum",gameRequest.extendInfo.isShowNum);
                extendinfo.put("isShowListOtherNum",gameRequest.extendInfo.isShowListOtherNum);

                gameRequestJson.put("extendInfo",extendinfo);

            } catch (JSONException e) {
                Logger.e(TAG,e);
                return  "";
            }

            return gameRequestJson.toString();
        } else {
            // goods
            APMidasGoodsRequest goodsRequest = (APMidasGoodsRequest) request;
            // Same fields and nesting as the game branch, preceded by the goods-only token,
            // product, payload and receipt-mode fields.
            JSONObject goodsRequestJson = new JSONObject();
            try{
                goodsRequestJson.put("tokenType", goodsRequest.tokenType);
                goodsRequestJson.put("goodsTokenUrl", goodsRequest.goodsTokenUrl);
                goodsRequestJson.put("prodcutId", goodsRequest.prodcutId);
                goodsRequestJson.put("developerPayload", goodsRequest.developerPayload);
                goodsRequestJson.put("mIsReceiptMode", goodsRequest.mIsReceiptMode);
                goodsRequestJson.put("gameLogo", goodsRequest.gameLogo);
                goodsRequestJson.put("offerId", goodsRequest.offerId);
                goodsRequestJson.put("openId", goodsRequest.openId);
                goodsRequestJson.put("openKey", goodsRequest.openKey);
                goodsRequestJson.put("sessionId", goodsRequest.sessionId);
                goodsRequestJson.put("sessionType", goodsRequest.sessionType);
                goodsRequestJson.put("zoneId", goodsRequest.zoneId);
                goodsRequestJson.put("pf", goodsRequest.pf);
                goodsRequestJson.put("pfKey", goodsRequest.pfKey);
                goodsRequestJson.put("saveValue", goodsRequest.saveValue);
                goodsRequestJson.put("isCanChange", goodsRequest.isCanChange);
                goodsRequestJson.put("resId", goodsRequest.resId);
                goodsRequestJson.put("resData", Base64.encodeToString(goodsRequest.resData, Base64.DEFAULT));
                goodsRequestJson.put("acctType", goodsRequest.acctType);
                goodsRequestJson.put("reserv", goodsRequest.reserv);
                goodsRequestJson.put("remark", goodsRequest.remark);
                goodsRequestJson.put("mallType", goodsRequest.mallType);
                goodsRequestJson.put("h5Url", goodsRequest.h5Url);



                JSONObject mpinfo = new JSONObject();
                mpinfo.put("payChannel", goodsRequest.mpInfo.payChannel);
                mpinfo.put("discountType",goodsRequest.mpInfo.discountType);
                mpinfo.put("discountUrl",goodsRequest.mpInfo.discountUrl);
                mpinfo.put("drmInfo",goodsRequest.mpInfo.drmInfo);
                mpinfo.put("discoutId",goodsRequest.mpInfo.discoutId);
                mpinfo.put("extras",goodsRequest.mpInfo.extras);

                goodsRequestJson.put("mpInfo",mpinfo);


                JSONObject extendinfo = new JSONObject();
                extendinfo.put("unit",goodsRequest.extendInfo.unit);
                extendinfo.put("isShowNum",goodsRequest.extendInfo.isShowNum);
                extendinfo.put("isShowListOtherNum",goodsRequest.extendInfo.isShowListOtherNum);

                goodsRequestJson.put("extendInfo",extendinfo);
            }catch (JSONException e){
                Logger.e(TAG,e);
                return "";
            }
            return goodsRequestJson.toString();
        }
    }

    /**
     * Handles a result delivered from the other process. callback_cmd selects MidasPayNeedLogin or
     * MidasPayCallBack, and any other command is ignored; mPayCallback must already have been set
     * by launchRemotePay.
     */
    public void sendPayCallback(Map params) {
        String cmd = (String)params.get("callback_cmd");
        if(TextUtils.isEmpty(cmd)){
            Logger.e(TAG, "cmd is null ,please check your params");
            return;
        }
        if("MidasPayNeedLogin".equals(cmd)){
            mPayCallback.MidasPayNeedLogin();
        }else if("MidasPayCallBack".equals(cmd)){
            try {
                String responseJson = (String)params.get("APMidasResponse");
                APMidasResponse midasResponse = new APMidasResponse();
                // optInt and optString fill missing fields with 0 and an empty string, but
                // getJSONObject requires mAPPurchase. If that object is missing or the JSON is
                // malformed, the JSONException is logged and the callback is not called.
                JSONObject jo = new JSONObject(responseJson);
                midasResponse.setResultCode(jo.optInt("resultCode"));
                midasResponse.setResultInerCode(jo.optInt("resultInerCode"));
                midasResponse.setRealSaveNum(jo.optInt("realSaveNum"));
                midasResponse.setPayChannel(jo.optInt("payChannel"));
                midasResponse.setPayState(jo.optInt("payState"));
                midasResponse.setProvideState(jo.optInt("provideState"));
                midasResponse.setResultMsg(jo.optString("resultMsg"));
                midasResponse.setExtendInfo(jo.optString("extendInfo"));
                midasResponse.setPayReserve1(jo.optString("payReserve1"));
                midasResponse.setPayReserve2(jo.optString("payReserve2"));
                midasResponse.setPayReserve3(jo.optString("payReserve3"));
                JSONObject poJson = jo.getJSONObject("mAPPurchase");
                APPurchase purchase = new APPurchase();
                purchase.mSku = poJson.optString("mSku");
                purchase.mOriginalJson = poJson.optString("mOriginalJson");
                purchase.mSignature = poJson.optString("mSignature");
                midasResponse.setReceipt(purchase);

                mPayCallback.MidasPayCallBack(midasResponse);
            }catch (JSONException e){
                Logger.e(TAG,e);
            }
        }
    }
}
