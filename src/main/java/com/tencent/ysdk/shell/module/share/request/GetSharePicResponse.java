/*
 * Parses the share-info reply, filling imgUrl from data.imgUrl when the base result code ret is 0,
 * and otherwise logging the raw JSON. imgUrl stays an empty string when the code is non-zero, when
 * the data object or its key is absent, or when parsing throws.
 */
package com.tencent.ysdk.shell.module.share.request;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

public class GetSharePicResponse extends HttpResponse {
    private static final String PARAM_IMAGE_URL = "imgUrl";
    private static final String PARAM_DATA = "data";

    public String imgUrl = "";

    @Override
    public void parseJson(SafeJSONObject jsonData) {
        super.parseBaseJson(jsonData);
        if (ret == 0) {
            parseSharePicResponseJson(jsonData);
        } else {
            Logger.w("YSDK ICON", jsonData.toString());
        }
    }

    private void parseSharePicResponseJson(SafeJSONObject data) {
        try {
            if (data.has(PARAM_DATA)) {
                // The nested data object is wrapped in SafeJSONObject before imgUrl is read from
                // it.
                SafeJSONObject imgUrlObj = new SafeJSONObject(data.getJSONObject(PARAM_DATA));
                if (imgUrlObj.has(PARAM_IMAGE_URL)) {
                    imgUrl = imgUrlObj.getString(PARAM_IMAGE_URL);
                }
            } else {
                Logger.w("YSDK ICON", data.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
