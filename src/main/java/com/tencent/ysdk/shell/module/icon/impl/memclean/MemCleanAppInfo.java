package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * Per-package scan result; totalMemory is in bytes, summed over all of the package's processes.
 */
public class MemCleanAppInfo {
    public String appName;
    public String packageName;
    public boolean isSystem;
    public long totalMemory;
    public boolean isProtected = false;
}
