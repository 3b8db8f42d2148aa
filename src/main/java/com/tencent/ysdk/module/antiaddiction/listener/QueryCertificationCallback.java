package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Answer of a certification query: ret 0 when the query succeeded, and whether the user is
 * certified.
 */
public interface QueryCertificationCallback {
    /**
     * When ret is not 0 the query failed, so isCertified says nothing.
     */
    void onResult(int ret, boolean isCertified, String msg);
}
