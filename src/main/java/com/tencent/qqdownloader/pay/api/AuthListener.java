/*
 * Callback the licence check calls once authorisation is granted.
 */
package com.tencent.qqdownloader.pay.api;

public interface AuthListener {
    void onAuthSuceed();
}
