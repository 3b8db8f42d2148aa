package com.tencent.ysdk.shell.framework.floatingwindow;

/** A request to show one of the SDK's floating windows. */
public interface IShowFloatingWindowCommand {
    /**
     * Only logged by FloatingWindowManager; it does not change the order.
     */
    int getFloatingWindowType();

    /** Shows the window; may be called off the UI thread. */
    void execute();
}
