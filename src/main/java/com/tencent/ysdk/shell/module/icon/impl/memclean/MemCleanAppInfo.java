package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * Per-package scan result; totlaMemory is in bytes, summed over all of the package's processes.
 */
public class MemCleanAppInfo {
    public String appName;
    public String packageName;
    public boolean isSystem;
    public long totlaMemory;
    public boolean isProtected = false;
}
