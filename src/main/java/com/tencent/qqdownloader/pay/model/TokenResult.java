package com.tencent.qqdownloader.pay.model;

import com.tencent.qqdownloader.pay.net.AuthRequest;
import com.tencent.ysdk.shell.libware.encrypt.MD5;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The authorisation server's answer. It grants only with ret 0 and sig = MD5("ret=0&timestamp=" +
 * the request's timestamp + authKey), which only a holder of the app's key can make; any other
 * ret is the error code, and an unverified grant is ERROR_UNVERIFIED.
 */
public class TokenResult {
    public static final int ERROR_UNVERIFIED = -102;

    private final int errorCode;

    public TokenResult(JSONObject json, String timestamp, String authKey) {
        // A missing ret counts as ERROR_RESPONSE. Any other nonzero ret is kept as the error code.
        int ret = json.optInt("ret", AuthRequest.ERROR_RESPONSE);
        // For example, timestamp "1700" and key "k" must give sig = MD5("ret=0&timestamp=1700k").
        // With no key, no grant can be verified.
        if (ret == 0 && (TextUtils.isEmpty(authKey)
                || !MD5.toMD5("ret=0&timestamp=" + timestamp + authKey).equals(json.optString("sig")))) {
            ret = ERROR_UNVERIFIED;
        }
        this.errorCode = ret;
    }

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
