package com.tencent.ysdk.shell.framework.timertask;

/**
 * A periodic job run by TaskManager. Intervals are in minutes.
 */
public abstract class BaseTask implements Runnable {
    /**
     * Key in TaskManager: a task added under the same name replaces this one.
     */
    final String mTaskName;

    public BaseTask(String taskName) {
        mTaskName = taskName;
    }

    /** Minutes between two runs; read again before each schedule. */
    public abstract int getMyInterval();

    /** Minutes before its due time in which the task may run with another task's run. */
    protected abstract int getNextEarlyRunTime();

    @Override
    public abstract void run();
}
