// Stands in for the QQ connect SDK's result callback.
package com.tencent.tauth;

public interface IUiListener {
    /** response: the QQ app's answer, a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
