package com.tencent.ysdk.module.bugly;

/**
 * The game's extra text and data attached to a crash report.
 */
public interface BuglyListener {
    /**
     * Text attached to the crash report.
     */
    String OnCrashExtMessageNotify();

    /**
     * Raw bytes attached to the same report.
     */
    byte[] OnCrashExtDataNotify();
}
