/*
 * Public entry point that forwards a crash listener to the bugly module registered with the module
 * manager. A lazily created singleton looks that module up by name, caches it once it is found,
 * and logs an error instead of failing when no matching module exists.
 */
package com.tencent.ysdk.shell.module.bugly;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

@YSDKSupportVersion("1.0.0")
public class BuglyApi {
  private static final String TAG = "YSDK.BuglyApi";
  private static volatile BuglyApi instance;
  private BuglyInterface buglyInterfaceImp = null;// 获取 buglyImp 单例 提升效率

  private BuglyApi() {}

  /**
   * Double-checked locking; the volatile field lets other threads see a fully built instance.
   */
  public static BuglyApi getInstance() {
    if (instance == null) {
      synchronized (BuglyApi.class) {
        if (instance == null) {
          instance = new BuglyApi();
        }
      }
    }
    return instance;
  }

  /**
   * 设置监听器，Bugly统计崩溃上报后统计扩展字段信息回调
   */
  public void setBuglyListener(BuglyListener buglyListener) {
    final BuglyInterface buglyInterface = getOrLoadBuglyInnerInterface();
    if(buglyInterface != null) {
      buglyInterface.setBuglyListener(buglyListener);
    } else {
      Logger.e(TAG, CommonUtils.getCommonNotifyMsg("setBuglyListener"));
    }
  }

  /**
   * 返回的是接口类型， YSDK 内部用于处理代码逻辑
   * @return 对外开放接口实现类 - 内部使用
   */
  private BuglyInterface getOrLoadBuglyInnerInterface() {
    // 单例 提升效率
    if(buglyInterfaceImp != null) {
      return buglyInterfaceImp;
    }
    final ModuleManager moduleManager = ModuleManager.getInstance();
    if(moduleManager != null) {
      final Module module = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_BUGLY);
      // Only a module implementing BuglyInterface is cached; otherwise null is returned and the
      // lookup repeats on the next call.
      if(module instanceof BuglyInterface) {
        buglyInterfaceImp = (BuglyInterface) module;
      }
    }
    return buglyInterfaceImp;
  }
}
