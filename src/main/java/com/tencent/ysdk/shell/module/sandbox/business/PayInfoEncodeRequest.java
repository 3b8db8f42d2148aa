/*
 * Puts the pay-info JSON into a UTF-8 form body, "pay_info=" followed by its URL-encoded value,
 * and sends it to the sandbox encode path. The common parameters of the current login go into the
 * URL. Both the success and the failure path build a PayInfoEncodeResponse and pass it to the same
 * handler, so the handler has to read the response to tell which outcome it got.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * POSTs the sandbox pay order (as JSON) for the server to encode into the form the host app
 * takes; success and failure both reach the handler.
 */
public class PayInfoEncodeRequest extends HttpRequest {
    private static final String PATH = "/sandbox/pay_info_encode";
    private final HttpResponseHandler<PayInfoEncodeResponse> mResponseHandler;

    public PayInfoEncodeRequest(String payInfoJson, HttpResponseHandler<PayInfoEncodeResponse> responseHandler) {
        super(PATH);
        mResponseHandler = responseHandler;
        // URL-encoding keeps characters such as '&' and '=' inside the JSON from splitting the
        // form field.
        data = YSDKTextUtils.getBytesUTF8("pay_info=" + YSDKURLUtils.getUrlEncodeValue(payInfoJson));
    }

    @Override
    protected String getUrl() {
        UserLoginRet record = UserApi.getInstance().getLoginRecord();
        try {
            // The parameters come from the login record when the URL is built; the first character
            // of getBaseParams' result is dropped before it is joined after '?'.
            return getBaseUrl() + "?" + getBaseParams(ePlatform.getEnum(record.platform), record.open_id).substring(1);
        } catch (Exception e) {
            // On any exception the log reports a failure to get the common URL parameters, and the
            // URL is empty.
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject json) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        response.parseSuccessResponse(statusCode, json);
        // The handler is called on the request's callback path and is not posted anywhere.
        mResponseHandler.onResponse(response);
    }

    @Override
    protected void onRequestFailure(int statusCode, String content) {
        PayInfoEncodeResponse response = new PayInfoEncodeResponse();
        // The failure body is parsed as raw text, not JSON, before it reaches the same handler.
        response.parseFailureResponse(statusCode, content);
        mResponseHandler.onResponse(response);
    }
}
