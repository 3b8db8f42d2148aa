package com.tencent.ysdk.shell.module.ad.request;

/**
 * One splash ad: the link opened on a tap, the picture, and the window it may show in (epoch
 * milliseconds).
 */
public class ADInfo {
    /**
     * Strings default to "", not null, though the setters accept null.
     */
    private String action = "";
    private String picUrl = "";
    /**
     * Both times stay 0 until they are set.
     */
    private long startTime;
    private long endTime;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
