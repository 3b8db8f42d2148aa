/*
 * Parses the menu reply into FeatureItem objects. Once the base fields give ret 0, it reads the
 * data.menu_list array and builds one item per element from its desc, jmp_url and red_point
 * fields.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl.request;

import android.text.TextUtils;

import com.tencent.ysdk.shell.framework.request.HttpResponse;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.module.immersiveicon.impl.FeatureItem;
import com.tencent.ysdk.shell.module.immersiveicon.impl.ImmersiveIconModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFeatureResponse extends HttpResponse {
	/**
	 * Never null: it starts empty, stays empty for failures or a non-zero ret, and receives items
	 * in array order.
	 */
	public List<FeatureItem> featureItems = new ArrayList<FeatureItem>();

	private static final String PARAM_DATA = "data";
	private static final String PARAM_MENU_LIST = "menu_list";
	private static final String PARAM_MENU_TAG = "desc";
	private static final String PARAM_MENU_URL = "jmp_url";
	private static final String PARAM_RED_TAG = "red_point";
	private static final String PARAM_RED_FLAG = "show_me";
	private static final String PARAM_RED_HAS_RED = "has_red";
	private static final String PARAM_RED_ID = "id";
	private static final String PARAM_RED_TS = "last_ts";

	@Override
	public void parseJson(SafeJSONObject jo) {
		// The ret checked below is read after parseBaseJson, and only ret 0 leads to menu parsing.
		super.parseBaseJson(jo);
		if (ret == 0) {
			parseGetMenuResponseJson(jo);
		}else {
			Logger.w("YSDK ICON",jo.toString());
		}
	}


	private void parseGetMenuResponseJson(SafeJSONObject jo){
		// Any exception ends parsing, but items already added stay. For example, a malformed third
		// element leaves the first two in featureItems.
		try{
			if (jo.has(PARAM_DATA)) {
				SafeJSONObject dataObj = new SafeJSONObject(jo.getJSONObject(PARAM_DATA));
				if(dataObj.has(PARAM_MENU_LIST)) {
					// menu_list is read as a string and re-parsed into a JSONArray.
					JSONArray menuListObj = new JSONArray(dataObj.getString(PARAM_MENU_LIST));

					for (int i = 0; i < menuListObj.length(); i++) {
						JSONObject memberObj = menuListObj.getJSONObject(i);
						if(memberObj != null){
							parseMenuList(memberObj);
						}
					}
				}
			} else{
				Logger.w(ImmersiveIconModule.TAG,jo.toString());
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	private void parseMenuList(JSONObject jo)
			throws JSONException {
		FeatureItem item = new FeatureItem();
		// A missing key leaves that field null, but the item is still added. An item without desc
		// can never be found by findItem.
		if (jo.has(PARAM_MENU_TAG)) {
			String tag = jo.getString(PARAM_MENU_TAG);
			item.setDesc(tag);
		}
		if (jo.has(PARAM_MENU_URL)) {
			String url = jo.getString(PARAM_MENU_URL);
			item.setJmpUrl(url);
		}
		if (jo.has(PARAM_RED_TAG)) {
			JSONObject redPoint = jo.getJSONObject(PARAM_RED_TAG);
			if(redPoint.has(PARAM_RED_HAS_RED)){
				int hasRed = redPoint.getInt(PARAM_RED_HAS_RED);
				// A value of 1 marks the item red, while 0 or -1 does not. A missing has_red
				// leaves the flag false.
				item.setRed(hasRed > 0);
			}

			// id and ts are read only for red items, and empty strings are ignored, so the fields
			// stay null.
			if(item.isRed()){
				if(redPoint.has(PARAM_RED_ID)){
					String id =  redPoint.getString(PARAM_RED_ID);
					if(!TextUtils.isEmpty(id)){
						item.setIconID(id);
					}
				}

				if(redPoint.has(PARAM_RED_TS)){
					String ts =  redPoint.getString(PARAM_RED_TS);
					if(!TextUtils.isEmpty(ts)){
						item.setTs(ts);
					}
				}
			}
		}
		featureItems.add(item);
	}

}
