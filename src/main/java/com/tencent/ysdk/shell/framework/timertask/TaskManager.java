package com.tencent.ysdk.shell.framework.timertask;

import android.os.Handler;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs registered tasks on the background looper (all state is touched there only). A task is due
 * getMyInterval() minutes after its last run; when the timer wakes for a due task, every task
 * within its getNextEarlyRunTime() of its own due time runs too.
 */
public class TaskManager {
    private static final String LOG_TAG = "YSDK_TASK";
    private static final long MINUTE = 60 * 1000L;

    private static volatile TaskManager instance = null;

    private final Handler mHandler = new Handler(YSDKSystem.getInstance().getLooper(1));
    private final HashMap<String, BaseTask> mTasks = new HashMap<String, BaseTask>();
    /**
     * Same keys as mTasks, so the get in runDueTasks never unboxes null.
     */
    private final HashMap<String, Long> mDueTimes = new HashMap<String, Long>();

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            runDueTasks();
        }
    };

    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /** Replaces a task of the same name; its first run is one interval from now. */
    public void addTask(final BaseTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(LOG_TAG, "addTask " + task.mTaskName);
                mTasks.put(task.mTaskName, task);
                // MINUTE is a long, so the product is computed as a long: 30 minutes is 1,800,000
                // ms, with no int overflow.
                mDueTimes.put(task.mTaskName, System.currentTimeMillis() + task.getMyInterval() * MINUTE);
                schedule();
            }
        });
    }

    private void runDueTasks() {
        long now = System.currentTimeMillis();
        for (BaseTask task : new ArrayList<BaseTask>(mTasks.values())) {
            // E.g. A is due at minute 60, and B is due at 64 with early time 5. When the timer
            // wakes at 60, B's window opened at 59, so both run.
            if (now >= mDueTimes.get(task.mTaskName) - task.getNextEarlyRunTime() * MINUTE) {
                Logger.d(LOG_TAG, "run " + task.mTaskName);
                try {
                    task.run();
                } catch (Exception e) {
                    Logger.e(LOG_TAG, e);
                }
                // The next due time counts from the end of this run, not from the old due time. A
                // task that threw is rescheduled as well.
                mDueTimes.put(task.mTaskName, System.currentTimeMillis() + task.getMyInterval() * MINUTE);
            }
        }
        schedule();
    }

    /** Wakes at the earliest due time. */
    private void schedule() {
        // Keeps at most one tick pending, so a later addTask can pull the wake-up earlier.
        mHandler.removeCallbacks(mTick);
        long next = Long.MAX_VALUE;
        for (Long due : mDueTimes.values()) {
            next = Math.min(next, due);
        }
        if (next != Long.MAX_VALUE) {
            // An overdue time posts with 0 delay; with no tasks, no tick is posted.
            mHandler.postDelayed(mTick, Math.max(0, next - System.currentTimeMillis()));
        }
    }
}
