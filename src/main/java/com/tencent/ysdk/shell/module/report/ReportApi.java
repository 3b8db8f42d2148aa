/*
 * Gives a lazily created singleton that forwards report calls to the module registered under the
 * report name, provided that module implements ReportInterface; otherwise every call does nothing.
 */
package com.tencent.ysdk.shell.module.report;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * 打点上报Api
 * @deprecated 已废弃.
 */
@Deprecated
@YSDKSupportVersion("1.2.0")
public class ReportApi
{
	public static final String LOG_TAG = "ReportApi";
	private volatile static ReportApi instance = null;

	private ReportInterface reportInterfaceImp = null;

	private ReportApi()
	{
	}

	//获取单例
	public static ReportApi getInstance()
	{
		if (instance == null)
		{
			// Double-checked locking with the volatile field builds one instance, and instance is
			// assigned only after reportInterfaceImp is set, so no thread sees it half set up.
			synchronized (UserApi.class)
			{
				if (instance == null)
				{
					ReportApi apiInstance = new ReportApi();
					ModuleManager moduleManager = ModuleManager.getInstance();
					if (null != moduleManager)
					{
						// The module is looked up only once, when the singleton is first built; a
						// report module that appears later is never picked up.
						Module impModule = moduleManager.getModuleByName(ModuleManager.YSDK_MODULE_NAME_REPORT);
						if (impModule != null
								&& impModule instanceof ReportInterface)
						{
							apiInstance.reportInterfaceImp = (ReportInterface) impModule;
							Logger.d("YSDK_DOCTOR", LOG_TAG);
						}
					}
					instance = apiInstance;
				}
			}
		}
		return instance;
	}


	/**
	 * 实时上报接口
	 * @param iCmdId 接口路由id
	 * @param timeStart 接口调用时间
	 * @param sendSize 请求数据包大小
	 * @param receivedSize 请求返回数据包大小
	 * @param retcode 返回码
	 */
	@Deprecated
	public void reportCgiRealTime(String iCmdId, long timeStart,
								  long sendSize, long receivedSize,
								  int retcode)
	{
		if (null != reportInterfaceImp)
		{
			reportInterfaceImp.reportCgiRealTime(iCmdId, timeStart, sendSize,
					receivedSize, retcode);
		}
	}

}
