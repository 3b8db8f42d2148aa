package com.tencent.ysdk.framework.common;

/**
 * Common result: ret 0 is success, flag the detailed code (0 = OK), msg the text, platform the
 * ePlatform value. A fresh result reads as a failure until its producer sets it.
 */
public class BaseRet {
    /**
     * Producers set these public fields directly. The -1 defaults mean a result that was never
     * filled reads as a failure.
     */
    public int ret = -1;
    public int flag = -1;
    public String msg = "";
    public int platform = ePlatform.None.val();
}
