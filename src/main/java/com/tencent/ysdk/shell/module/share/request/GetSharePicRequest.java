/*
 * Builds a multipart/form-data POST that uploads an image file together with share metadata to a
 * fixed share-info address. The constructor reads the login record, picks the app id by platform
 * and assembles the whole body up front into the inherited data field: one text part per
 * parameter, then the image part and the closing delimiter. setURLConnectionCustomParam supplies
 * the matching boundary header, and both success and failure are wrapped in a GetSharePicResponse
 * and passed to the handler.
 */
package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.MessageFormat;

public class GetSharePicRequest extends HttpRequest {

    /**
     * Multipart parts open with "--" plus the header boundary, so this is BOUNDARY with two extra
     * leading dashes; the header in setURLConnectionCustomParam uses the bare BOUNDARY.
     */
    private static final String BODY_BOUNDARY = "------WebKitFormBoundarytxaLyddD7upAabGx";
    private static final String BOUNDARY = "----WebKitFormBoundarytxaLyddD7upAabGx";

    private static final String HTTP_REQ_VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded";
    private static final String PATH = "https://ysdkwebs.qq.com/iconshare/share_info";

    private static final String PARAM_APPID = "appid";
    private static final String PARAM_PKG_NAME = "pkgname";
    private static final String PARAM_OPENID = "openid";
    private static final String PARAM_FROM_SCREEN_CAPTURE = "isScreenCap";
    private static final String PARAM_SHARE_TYPE = "shareType";
    private static final String PARAM_ORIENTATION = "orientation";

    private String mAppId;
    private String mOpenId;
    private String mPkgName;

    private ePlatform mLoginPlatform;

    private HttpResponseHandler<GetSharePicResponse> mResponseHandler;

    private boolean isFromScreenCapture;
    ShareRet.ShareType mShareType;
    private File mImage;

    public GetSharePicRequest(File image, ShareRet.ShareType shareType, boolean isFromScreenCapture,
                              HttpResponseHandler<GetSharePicResponse> responseHandler) {
        super(PATH);

        this.mImage = image;
        mShareType = shareType;
        this.isFromScreenCapture = isFromScreenCapture;

        UserLoginRet ret = UserApi.getInstance().getLoginRecord();
        // Without a login record the openid is sent empty and the platform falls back to QQ, which
        // also selects the QQ app id.
        if (ret != null) {
            mOpenId = ret.open_id;
            mLoginPlatform = ePlatform.getEnum(ret.platform);
        } else {
            mOpenId = "";
            mLoginPlatform = ePlatform.QQ;
        }

        mAppId = getAppId(mLoginPlatform);
        mPkgName = YSDKURLUtils.getUrlEncodeValue(YSDKSystem.getInstance().getApplicationContext().getPackageName());
        mResponseHandler = responseHandler;

        // The order here fixes the part order in the body; isScreenCap goes as "1" or "0", and
        // shareType and orientation as enum constant names.
        String params = buildParams(PARAM_APPID, mAppId)
                + buildParams(PARAM_PKG_NAME, mPkgName)
                + buildParams(PARAM_OPENID, mOpenId)
                + buildParams(PARAM_FROM_SCREEN_CAPTURE, isFromScreenCapture ? "1" : "0")
                + buildParams(PARAM_SHARE_TYPE, mShareType.name())
                + buildParams(PARAM_ORIENTATION, YSDKSystem.getInstance().getGameScreenDir().name());

        // The image part comes last because it carries the closing delimiter.
        data = merge(params.getBytes(), buildFileParams(image));
    }

    private String buildParams(String paramName, String paramValue) {
        Logger.d("GetSharePic", paramName + ": " + paramValue);
        // Each text part is the delimiter line, a Content-Disposition header naming the field, a
        // blank line, then the value and CRLF; e.g. appid with 123 ends in the line "123".
        String param = BODY_BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"" + "{0}" + "\"" + "\r\n" + "\r\n" + "{1}" + "\r\n";
        return MessageFormat.format(param, paramName, paramValue);
    }

    private byte[] buildFileParams(File file) {

        String param = BODY_BOUNDARY + "\r\n" + "Content-Disposition: form-data; name=\"image\"; filename=\"{0}\"" + "\r\n" + "Content-Type: image/png"
                + "\r\n" + "\r\n";
        byte[] header = MessageFormat.format(param, file.getName()).getBytes();
        byte[] content = file2Byte(file);

        // The closing delimiter is the part delimiter with "--" appended, which ends the body.
        String end = "\r\n" + BODY_BOUNDARY + "--" + "\r\n";
        byte[] ending = end.getBytes();

        return merge(merge(header, content), ending);
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks; a missing file or read error prints
     * the trace and returns null.
     */
    private byte[] file2Byte(File file) {
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            fis.close();
            bos.close();
            return bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] merge(byte[] first, byte[] second) {
        // Concatenates two arrays, e.g. 3 bytes then 2 bytes give 5, with the second starting at
        // index 3.
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    private String getAppId(ePlatform pf) {
        // WX logins use the WX app id; QQ and every other platform use the QQ app id.
        if (ePlatform.QQ == pf || ePlatform.WX == pf)
            return ePlatform.WX.val() == pf.val() ? YSDKSystem.getInstance().getWXAppId() : YSDKSystem.getInstance().getQQAppId();
        else
            return YSDKSystem.getInstance().getQQAppId();
    }

    @Override
    protected void onRequestSuccess(int httpCode, SafeJSONObject jsonData) {
        // Both outcomes reach the handler as a GetSharePicResponse, so callers handle success and
        // failure in one callback.
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseSuccessResponse(httpCode, jsonData);

        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestFailure(int httpCode, String message) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseFailureResponse(httpCode, message);


        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection urlConnection) {
        super.setURLConnectionCustomParam(urlConnection);
        // Set after super, so this value replaces any Content-Type the base class set.
        urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    @Override
    public String getOriginHostName() {
        // The same host as PATH.
        return "ysdkwebs.qq.com";
    }

    @Override
    protected String getUrl() {
        return PATH;
    }
}
