/*
 * A lazily created singleton that queues floating-window commands on one Handler bound to
 * YSDKSystem's looper 1. Each command's execute runs on that looper's thread, in the order the
 * commands were posted, one at a time.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * Shows the SDK's floating windows one after another, in the order they were asked for, on the
 * background looper.
 */
public class FloatingWindowManager {
    private static final String LOG_TAG = "YSDK_FLOATING";
    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile FloatingWindowManager instance = null;

    private final Handler mHandler = new Handler(YSDKSystem.getInstance().getLooper(1));

    public static FloatingWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatingWindowManager.class) {
                if (instance == null) {
                    instance = new FloatingWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once: the command runs later on the looper thread, so execute must not assume the
     * UI thread.
     */
    public void addCommand(final IShowFloatingWindowCommand command) {
        Logger.d(LOG_TAG, "addCommand type " + command.getFloatingWindowType());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                command.execute();
            }
        });
    }
}
