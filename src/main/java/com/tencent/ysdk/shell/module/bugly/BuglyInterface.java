/*
 * Contract through which the bugly module receives the host's crash-extension listener.
 */
package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

public interface BuglyInterface {
  String LOG_TAG = "YSDK_BUGLY";

  /**
   * 设置监听器，Bugly统计崩溃上报后统计扩展字段信息回调
   */
  void setBuglyListener(BuglyListener buglyListener);

}
