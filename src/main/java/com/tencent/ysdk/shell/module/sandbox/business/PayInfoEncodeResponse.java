/*
 * Parses the answer to a pay-info encoding request: base fields are read first, and the data
 * string is taken only when ret is 0.
 */
package com.tencent.ysdk.shell.module.sandbox.business;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/** The encoded pay order in mData ("" unless ret is 0). */
public class PayInfoEncodeResponse extends HttpResponse {
    public String mData = "";

    @Override
    public void parseJson(SafeJSONObject json) {
        // Must run before the check below, which reads the ret this call parses.
        parseBaseJson(json);
        if (ret == 0) {
            mData = json.optString("data", "");
        }
    }

    public boolean isRequestSuccess() {
        return ret == 0;
    }

    @Override
    public String toString() {
        return "ret=" + ret + ", flag=" + flag + ", msg=" + msg + ", data=" + mData;
    }
}
