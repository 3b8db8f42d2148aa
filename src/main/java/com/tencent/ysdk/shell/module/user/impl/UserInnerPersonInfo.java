/*
 * Holds a user's avatar addresses and derives small, middle and large variants from the one value
 * the backend returns. setPicURLs routes by platform. WeChat addresses lose a known size suffix
 * and get /46, /96 and /132 appended. QQ addresses ending in /30, /50 or /100 get those three
 * suffixes instead, and any other QQ value is read as JSON holding the three addresses.
 * setQQPicURLs sets the three sized fields directly.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;

import org.json.JSONException;

/**
 * <p>
 * 用户个人信息（含头像地址）
 * </p>
 */
public class UserInnerPersonInfo extends PersonInfo {

	public static final String TAG = "YSDK_USER_PERSON";

	private static final String SIZE_QQ_30 = "/30";
	private static final String SIZE_QQ_50 = "/50";
	private static final String SIZE_QQ_100 = "/100";
	private static final String SIZE_WX_46 = "/46";
	private static final String SIZE_WX_96 = "/96";
	private static final String SIZE_WX_132 = "/132";

	private static final String SIZE_WX_0 = "/0";
	private static final String SIZE_WX_64 = "/64";

	public String pictureURL = "";

	/**
	 * 设置头像地址(后台返回)
	 * QQ的url后缀为/30、/50、/100时build出大中小的图标，否则按json解析；微信去掉尺寸后缀后build出 大中小 的图标
	 */
	public void setPicURLs(ePlatform platform, String picURLs) {
		// Any platform other than WX or QQ is only logged and leaves all four fields unchanged.
		if (ePlatform.WX == platform) {
			setPicURLsInWxPlatform(picURLs);
		} else if (ePlatform.QQ == platform) {
			// The same string is passed twice: the suffix test uses the second argument and the
			// JSON parse uses the first.
			setPicURLsInQQPlatform(picURLs, picURLs);
		} else {
			Logger.d(TAG, "bad platform:" + platform.platformStr());
		}
	}

	/**
	 * 判断并生成QQ url
	 *
	 * @param picURLs
	 */
	private void setPicURLsInQQPlatform(String picURLs, String picURL) {
		try {
			if (picURL.endsWith(SIZE_QQ_30) || picURL.endsWith(SIZE_QQ_50) || picURL.endsWith(SIZE_QQ_100)) {
				// Example: "x/abc/50" is cut at the last slash to "x/abc", which becomes
				// pictureURL, and pictureSmall becomes "x/abc/30".
				picURL = picURL.substring(0, picURL.lastIndexOf("/"));
				pictureURL = picURL;
				pictureSmall = picURL + SIZE_QQ_30;
				pictureMiddle = picURL + SIZE_QQ_50;
				pictureLarge = picURL + SIZE_QQ_100;
			} else { //里面包含了30、50、100的json，本地只作解析
				// This branch never sets pictureURL, so it keeps its earlier value. If a
				// JSONException is thrown, fields assigned before it stay set and the rest keep
				// their previous values.
				SafeJSONObject picData = new SafeJSONObject(picURLs);
				pictureSmall = picData.getString("small_url");
				pictureMiddle = picData.getString("middle_url");
				pictureLarge = picData.getString("big_url");
			}

		} catch (JSONException e) {
			Logger.d(TAG, "bad avatar json string");
		}
	}

	/**
	 * 去掉原来图标后缀，重新拼接大中小的图标
	 *
	 * @param picURL
	 */
	private void setPicURLsInWxPlatform(String picURL) {

		// /0 and /64 are stripped but never re-added. Example: "x/abc/0" and "x/abc" both give
		// pictureSmall "x/abc/46", because an address without a listed suffix is used whole as the
		// base.
		if (picURL.endsWith(SIZE_WX_0) || picURL.endsWith(SIZE_WX_46) || picURL.endsWith(SIZE_WX_96) || picURL.endsWith(SIZE_WX_132) || picURL.endsWith(SIZE_WX_64)) {
			picURL = picURL.substring(0, picURL.lastIndexOf("/"));
		}
		pictureURL = picURL;
		pictureSmall = picURL + SIZE_WX_46;
		pictureMiddle = picURL + SIZE_WX_96;
		pictureLarge = picURL + SIZE_WX_132;
	}

	/**
	 * 此接口用于QQ平台，设置30，50，100的头像信息
	 *
	 * @param small
	 * @param middle
	 * @param large
	 */
	public void setQQPicURLs(String small, String middle, String large) {
		pictureSmall = small;
		pictureMiddle = middle;
		pictureLarge = large;
	}

	@Override
	public String toString() {
		String info = "";
		info += "pictureURL: " + pictureURL + "\n";
		// Adds pictureURL as an extra line after the parent's text.
		return super.toString() + info;
	}
}
