package com.tencent.qqdownloader.pay.core;

/** Extras of the store app's reply Intent. */
public class IntentExtras {
    /**
     * These names must match what the store app puts in its reply, or the reply reads as empty.
     */
    public static final String RESULT_CODE = "qqdownloader_auth_result";
    public static final String TOKEN = "qqdownloader_auth_token";
    public static final String SIGN = "qqdownloader_auth_sign";
}
