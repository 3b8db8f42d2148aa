package com.tencent.ysdk.module.icon;

/**
 * An action run when a message-box tip closes.
 */
public interface IBubbleCommand {
    /**
     * Run once the tip has closed; takes and returns nothing.
     */
    void execute();
}
