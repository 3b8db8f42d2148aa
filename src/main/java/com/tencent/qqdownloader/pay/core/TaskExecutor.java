package com.tencent.qqdownloader.pay.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the authorisation work, so its steps run in order. */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();

    /**
     * A single thread runs tasks one at a time in submission order. It is never shut down here, so
     * it lives as long as the process.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
