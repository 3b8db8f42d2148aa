package com.tencent.ysdk.libware.util;

/** The same YSDKTextUtils under the host-side name; ckIsEmpty is inherited. */
public class YSDKTextUtils extends com.tencent.ysdk.shell.libware.util.YSDKTextUtils {
}
