package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

/**
 * One pushed message (tip, H5 page or icon bubble) as the server sends it.
 */
public class MsgItem {
    /**
     * Every String field starts empty rather than null; the int and long fields start at 0.
     */
    private String bgPicUrl = "";
    private String h5Url = "";
    private String messageId = "";
    /**
     * messageType, showFrequency and duration can be set but not read back here.
     */
    private int messageType;
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    /**
     * Both delays are in seconds, not milliseconds; this one is an int, showAfterSec a long.
     */
    private int showDelaySec;
    private long showAfterSec;
    private int showFrequency;
    private long endTime;
    /**
     * Only 2 and 3 have their own meaning, so the default 0 shows a tip.
     */
    private int showType;
    private String text = "";
    private String title = "";
    private String bussinessId = "";
    private long duration;
    /**
     * msgAction and bubbleCommand stay null until set.
     */
    private MsgAction msgAction;
    private IBubbleCommand bubbleCommand;

    /**
     * What happens after the message is closed.
     */
    public static class MsgAction {
        /**
         * actionType can only be set here; text is the one value read back.
         */
        private int actionType;
        private String text = "";

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    /**
     * Setters store what they get, so passing null replaces the empty-string default with null.
     */
    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    /**
     * Seconds until the tip closes by itself; 0 or less keeps it open.
     */
    public int getShowDelaySec() {
        return showDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    /**
     * Seconds from its arrival until the message is shown.
     */
    public long getShowAfterSec() {
        return showAfterSec;
    }

    public void setShowAfterSec(long showAfterSec) {
        this.showAfterSec = showAfterSec;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    /**
     * Unix seconds after which the message is no longer shown; 0 means none.
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * How the message is shown: 2 H5 page (h5Url), 3 bubble on the floating icon, any other a tip.
     */
    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    /**
     * Run when the tip closes; null when nothing is to run.
     */
    public IBubbleCommand getBubbleCommand() {
        return bubbleCommand;
    }

    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        this.bubbleCommand = bubbleCommand;
    }
}
