/*
 * Receives the scanned package list, then the summed memory of the packages to clean.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import java.util.ArrayList;

public interface MemCleanListener {
    void onScanFinished(ArrayList<MemCleanAppInfo> appList);

    void onCleanFinished(long memFree);
}
