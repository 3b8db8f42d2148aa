package com.tencent.ysdk.shell.framework.request;

import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

/** A typed answer: ret 0 is success, flag the business code, msg the server's message. */
public abstract class HttpResponse {
    public int ret = -1;
    public int flag = 0;
    public String msg = "";

    public abstract void parseJson(SafeJSONObject json);

    /** Fills ret, flag and msg from the top level of the answer; a missing ret reads as failure. */
    public void parseBaseJson(SafeJSONObject json) {
        ret = json.optInt("ret", -1);
        flag = json.optInt("flag", 0);
        msg = json.optString("msg", "");
    }

    /**
     * Only parseJson runs here: ret stays -1 unless the subclass's parseJson calls parseBaseJson.
     */
    public void parseSuccessResponse(int statusCode, SafeJSONObject json) {
        parseJson(json);
    }

    /** No usable answer: ret -1, flag the HTTP status (-1 without one), msg what came back. */
    public void parseFailureResponse(int statusCode, String content) {
        ret = -1;
        // A 200 with a non-JSON body also lands here, so flag can be 200.
        flag = statusCode;
        msg = content;
    }
}
