/*
 * Native hooks supplying crash extension text and bytes without a listener.
 */
package com.tencent.ysdk.shell.module.bugly;

public class BuglyNativeListener {
	public static native String OnCrashExtMessageNotify();
	public static native byte[] OnCrashExtDataNotify();
}
