/*
 * Parses the ad-info reply. After the base fields are read, a ret of 0 leads to reading the data
 * object into an ADInfo with picture URL, action link, and start and end unix timestamps. Any
 * other ret, or a missing or empty data entry, is only logged.
 */
package com.tencent.ysdk.shell.module.ad.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONObject;

public class GetADinfoResponse extends HttpResponse
{
    private static final String PARAM_DATA = "data";
    private static final String PARAM_DATA_ACTION = "action"; //广告链接
    private static final String PARAM_DATA_PIC_URL = "pic_url"; //广告图片链接
    private static final String PARAM_DATA_START_TIME = "start_time"; //广告开始的unix timestamp
    private static final String PARAM_DATA_END_TIME = "end_time"; //广告结束的unix timestamp

    public ADInfo adInfo;

    @Override
    public void parseJson(SafeJSONObject json)
    {
        super.parseBaseJson(json);

        // Only a ret of 0 leads to ad parsing. Any other value logs the whole reply and leaves
        // adInfo at null.
        if (ret == 0)
        {
            parseADInfoResponseJson(json);
        }
        else
        {
            Logger.w("YSDK_RSP", json.toString());
        }
    }

    private void parseADInfoResponseJson(SafeJSONObject json)
    {
        try
        {
            if (json.has(PARAM_DATA))
            {
                // The ADInfo is created as soon as the data key exists, before its value is
                // checked. A data value that is null or not an object still yields a non-null
                // adInfo with no fields set.
                adInfo = new ADInfo();
                JSONObject dataJO = json.optJSONObject(PARAM_DATA);
                // A null data object becomes the empty string, so it takes the logging branch
                // below together with a literal "null" text.
                String adData = (dataJO == null)?"":dataJO.toString();
                if (TextUtils.isEmpty(adData) || "null".equals(adData))
                {
                    Logger.w("YSDK_RSP", json.toString());
                }
                else
                {
                    // The data object is re-parsed from its text form so the SafeJSONObject
                    // getters can be used. Each of the four keys is optional, and an absent key
                    // leaves that ADInfo field untouched.
                    SafeJSONObject safeAdData = new SafeJSONObject(adData);
                    if (safeAdData.has(PARAM_DATA_PIC_URL))
                    {
                        adInfo.setPicUrl(safeAdData.getString(PARAM_DATA_PIC_URL));
                    }
                    if (safeAdData.has(PARAM_DATA_ACTION))
                    {
                        adInfo.setAction(safeAdData.getString(PARAM_DATA_ACTION));
                    }

                    if (safeAdData.has(PARAM_DATA_START_TIME))
                    {
                        adInfo.setStartTime(safeAdData.getLong(PARAM_DATA_START_TIME));
                    }

                    if (safeAdData.has(PARAM_DATA_END_TIME))
                    {
                        adInfo.setEndTime(safeAdData.getLong(PARAM_DATA_END_TIME));
                    }
                }
            }
            else
            {
                Logger.w("YSDK_RSP", json.toString());
            }
        }
        catch (Exception e)
        {
            // The exception is swallowed after the stack trace is printed. adInfo can be left
            // partly filled, for example with pic_url set but no times, if a later getLong throws.
            e.printStackTrace();
        }
    }
}
