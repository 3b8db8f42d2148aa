package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * Told when the real-name registration window closes.
 */
public interface AntiRegisterWindowCloseListener {
    /**
     * Takes no arguments; it only signals that the window is gone.
     */
    void onWindowClose();
}
