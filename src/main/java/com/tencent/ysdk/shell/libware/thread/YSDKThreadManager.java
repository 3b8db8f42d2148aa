/*
 * Process-wide holder of one cached thread pool for background work, plus a helper that schedules
 * work on the looper YSDKSystem returns for 0.
 */
package com.tencent.ysdk.shell.libware.thread;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class YSDKThreadManager {

    private static final YSDKThreadManager INSTANCE = new YSDKThreadManager();

    /**
     * A cached pool creates threads on demand, with no upper bound, and reuses idle ones.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static YSDKThreadManager getInstance() {
        return INSTANCE;
    }

    /** Runs the task on a background thread. */
    public void start(Runnable task) {
        mExecutor.execute(task);
    }

    public void postDelayOnUIThread(Runnable task, long delayMs) {
        // A new Handler is made on each call; the delay counts from the moment of posting.
        new Handler(YSDKSystem.getInstance().getLooper(0)).postDelayed(task, delayMs);
    }
}
