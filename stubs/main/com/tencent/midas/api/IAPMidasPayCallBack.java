// Stands in for the billing SDK's (com.tencent.midas) pay result callback.
package com.tencent.midas.api;

/** Hears how a pay order ended, or that the payer must log in again. */
public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
