/*
 * Builds the ad-info request and routes its outcome. The URL carries the QQ app id under
 * openappid, followed by the shared base parameters. A success or a failure is each wrapped in a
 * new GetADinfoResponse and handed to the handler given at construction.
 */
package com.tencent.ysdk.shell.module.ad.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetADInfoRequest extends HttpRequest
{
    private static final String PARAM_OPEN_APPID = "openappid";
    private static final String PATH = "/ad/getadinfo";
    private HttpResponseHandler<GetADinfoResponse> mResponseHandler;

    public GetADInfoRequest(HttpResponseHandler<GetADinfoResponse> httpResponseHandler) {
        super(PATH);
        mResponseHandler = httpResponseHandler;
        // Sets the inherited reportIMEI flag for this request; the superclass decides what is done
        // with it.
        reportIMEI = true;
    }

    @Override
    protected String getUrl()
    {
        StringBuilder sb = new StringBuilder();
        String qqAppId = YSDKSystem.getInstance().getQQAppId();
        sb.append(PARAM_OPEN_APPID).append("=").append(qqAppId);
        try
        {
            // The base parameters are appended right after the openappid pair, and no separator is
            // added here.
            sb.append(getBaseParams(ePlatform.None, "Null"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            // An empty URL is returned, rather than a partial one, when the base parameters cannot
            // be built.
            return "";
        }
        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject responseBody)
    {
        GetADinfoResponse response = new GetADinfoResponse();
        response.parseSuccessResponse(statusCode, responseBody);
        // The handler may be null, and then the parsed response is simply dropped.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int statusCode, String errorMsg)
    {
        GetADinfoResponse response = new GetADinfoResponse();
        response.parseFailureResponse(statusCode, errorMsg);
        // A failure is parsed into the same response type, so the handler has a single entry point
        // for both outcomes.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
