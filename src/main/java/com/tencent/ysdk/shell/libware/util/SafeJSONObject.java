package com.tencent.ysdk.shell.libware.util;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON object handed to response parsers; reads keep JSONObject's own rules. */
public class SafeJSONObject extends JSONObject {

    public SafeJSONObject(String json) throws JSONException {
        super(json);
    }

    public SafeJSONObject(JSONObject copyFrom) throws JSONException {
        // Copies by printing and re-parsing, so later changes to copyFrom do not show here.
        super(copyFrom.toString());
    }
}
