// Stands in for the host-app pipe: the app that runs the game in its sandbox, takes the game's pay
// orders and tells the game it is in the sandbox.
package com.tencent.ysdk.shell.module.sandbox.pipe;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.tencent.ysdk.shell.module.sandbox.SandboxLoginHandler;
import com.tencent.ysdk.shell.module.sandbox.SandboxPayModule;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The host checks each encoded order ("base64(json).sha256(json) first 16 hex") and answers on
 * the main looper: a sound order ends unpaid (resultCode 2), a broken one with resultCode 3.
 */
public class PipeSender {
    private static final PipeSender INSTANCE = new PipeSender();

    public static PipeSender getInstance() {
        return INSTANCE;
    }

    /** What the host app says when it starts the game inside its sandbox. */
    public void markSandbox(String hostPackageName, boolean isLogin) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("packageName", hostPackageName);
        params.put("isLogin", isLogin);
        SandboxLoginHandler.handleMarkSandbox(params);
    }

    /** cmd 256 is a game recharge, 4096 a goods purchase; other commands are not answered. */
    public void sendIPCEvent(int cmd, Map<String, String> params) {
        if (cmd != 256 && cmd != 4096) {
            return;
        }
        final Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("callback_cmd", "MidasPayCallBack");
        try {
            String encoded = params.get("pay_request");
            int dot = encoded.lastIndexOf('.');
            String order = new String(Base64.decode(encoded.substring(0, dot), Base64.NO_WRAP), "UTF-8");
            JSONObject request = new JSONObject(order);
            // the host needs the game's sign bytes
            Base64.decode(request.getString("resData"), Base64.DEFAULT);
            JSONObject response = new JSONObject();
            if (!sha256(order).substring(0, 16).equals(encoded.substring(dot + 1))) {
                response.put("resultCode", 3).put("resultMsg", "order checksum does not match");
            } else {
                response.put("resultCode", 2).put("payState", 1).put("resultMsg", "order "
                        + params.get("payid") + " of " + params.get("openid") + " was not paid");
            }
            String sku = cmd == 4096 ? request.optString("prodcutId") : request.optString("offerId");
            answer.put("APMidasResponse", response.put("mAPPurchase", new JSONObject().put("mSku", sku)).toString());
        } catch (Exception e) {
            answer.put("APMidasResponse", "{\"resultCode\":3,\"resultMsg\":\"unreadable order\",\"mAPPurchase\":{}}");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SandboxPayModule.getInstance().sendPayCallback(answer);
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
