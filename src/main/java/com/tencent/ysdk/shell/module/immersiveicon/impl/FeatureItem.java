/*
 * Holds one menu entry from the feature-list response: its tag (desc), the URL opened when that
 * tag is performed, and its red-point flag, icon id and timestamp, all filled through setters.
 */
package com.tencent.ysdk.shell.module.immersiveicon.impl;

public class FeatureItem {
	private String desc;
	private String jmpUrl;
	private boolean isRed;
	/**
	 * iconID and ts are set only when the red-point flag is on and the server sent a non-empty
	 * value, so both stay null on items that are not red.
	 */
	private String iconID;
	private String ts;

	public String getIconID() {
		return iconID;
	}

	public void setIconID(String iconID) {
		this.iconID = iconID;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public boolean isRed() {
		return isRed;
	}

	public void setRed(boolean isRed) {
		this.isRed = isRed;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDesc() {
		return desc;
	}

	public void setJmpUrl(String jmpUrl) {
		this.jmpUrl = jmpUrl;
	}

	public String getJmpUrl() {
		return jmpUrl;
	}
}
