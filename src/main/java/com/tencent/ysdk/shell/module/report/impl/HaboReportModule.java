/*
 * Collects timing and result records for server calls and sends them in batches to a fixed report
 * endpoint. reportCgiRealTime hands each record to a background HandlerThread, where
 * reportCgiAsync turns it into a BaseData entry in mCgiList and starts a send. prepareCgiData puts
 * rows saved in the local table in front of the list and flattens everything into one form, and
 * ReportHttpRequestHandler clears the batch on HTTP 200 or retries. After REPORT_RETRY_COUNT
 * failed attempts the batch is written to the table for a later send. init must run before any
 * report, since it creates the random source and the background handler.
 */
package com.tencent.ysdk.shell.module.report.impl;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HTTPRequestHandler;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.device.APNUtil;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.report.ReportInterface;
import com.tencent.ysdk.shell.module.report.impl.db.ReportTableModel;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 打点上报管理类
 * @deprecated 已废弃.
 */
@Deprecated
public class HaboReportModule extends Module implements ReportInterface
{
	private static final String SDK_HEADER = "YSDK_AND_";
	private static final String TAG = "YSDK_Report";

	/**
	 * Percent chances that a record is kept: nextInt(100) is below 100 every time, so failed
	 * results, and successes unless configured lower, are always kept.
	 */
	public static final int REPORT_FREQUENCY_FAILED = 100;
	public static final int REPORT_FREQUENCY_SUCCESS = 100;
	/**
	 * Default number of queued records that triggers a send; init replaces it with the configured
	 * YSDK_REPORT_CACHE_MAX.
	 */
	public static final int REPORT_MAX = 5;
	public static final String URL_REPORT_CGI = "https://wspeed.qq.com/w.cgi";

	private static final int MSG_REPORT_CGI = 1;
	private static final int MSG_REPORT_HTTP = 2;

	public static final String APP_ID_FOR_YSDK = "1000344";
	public static final String REPORT_CGI = "report_cgi";

	/**
	 * Pending records, used by the background handler and by ReportHttpRequestHandler; the
	 * synchronized wrapper makes single add, size and clear calls atomic.
	 */
	protected List<Serializable> mCgiList;
	protected Random mRand;
	protected HandlerThread mHandlerThread = null;

	private Handler mBgHandler = null;

	private int mRealReportFrequency = 0;
	private int mRealReportMAX = 0;

	// 当前上报尝试次数，超过重试次数后将打点存入DB
	private int reportTimes = 1;

	// 记录当前的发送上传状态
	private boolean reportSucc = false;

	public HaboReportModule()
	{
		name = "report";
	}


	@Override
	public void init()
	{
		Logger.d(TAG, "HaboReportModule init start");

		mRand = new Random();
		mCgiList = Collections.synchronizedList(new ArrayList<Serializable>());

		mHandlerThread = new HandlerThread("YSDK_TEMP");
		//必须先start
		mHandlerThread.start();
		mBgHandler = new HandlerInBG(mHandlerThread.getLooper());

		// A configured success frequency of 30 keeps roughly 30 percent of successful results when
		// sampling applies; failures use the fixed 100.
		mRealReportFrequency = Config.readConfig("YSDK_REPORT_FREQUENCY_SUCCESS", REPORT_FREQUENCY_SUCCESS);
		mRealReportMAX = Config.readConfig("YSDK_REPORT_CACHE_MAX", REPORT_MAX);
		Logger.d(TAG, "HaboReportModule init end");
	}

	/**
	 * 实时上报接口
	 * @param iCmdId 接口路由id
	 * @param timeStart 接口调用时间
	 * @param sendSize 请求数据包大小
	 * @param receivedSize 请求返回数据包大小
	 * @param retcode 返回码
	 */
	@Override
	public void reportCgiRealTime(String iCmdId, long timeStart, long sendSize, long receivedSize, int retcode)
	{
		// Passing realtime true means each record is queued regardless of sampling and triggers a
		// send as soon as it is processed.
		reportCgi(iCmdId, timeStart, sendSize, receivedSize, retcode, "", true);
	}

	/**
	 * 上报接口
	 * @param command 接口路由id
	 * @param timeStart 接口调用时间
	 * @param sendSize 请求数据包大小
	 * @param receivedSize 请求返回数据包大小
	 * @param result 返回码
	 * @param detail 详细信息
	 * @param realtime 是否实时上报
	 */
	private void reportCgi(String command, long timeStart, long sendSize, long receivedSize, int result, String detail,
						   boolean realtime)
	{
		if (YSDKSystem.getInstance().isDebug())
		{
			Logger.d(TAG,
					"-->reportCgi, command: " + command + " | startTime: " + timeStart + " | reqSize:" + sendSize + " | rspSize: "
							+ receivedSize + " | responseCode: " + result + " | detail: " + detail);
		}
		// availableFrequency is still called, but a record is dropped only when it loses the
		// sampling draw and is not realtime; the only caller passes true.
		if (!availableFrequency(result) && !realtime)
		{
			return;
		}

		ReportParaClass para = new ReportParaClass();
		para.command = command;
		para.startTime = timeStart;
		para.reqSize = sendSize;
		para.rspSize = receivedSize;
		para.resultCode = result;
		para.detail = detail;
		para.timely = realtime;

		Message msg = new Message();
		msg.what = MSG_REPORT_CGI;
		msg.obj = para;
		// The record is processed on the background looper, so the caller returns without waiting
		// for the network or the table.
		mBgHandler.sendMessage(msg);
	}

	private void reportCgiAsync(ReportParaClass para)
	{
		// startTime must be in System.currentTimeMillis terms; a call started 1500 ms earlier
		// reports tmcost "1500".
		long tmcost = System.currentTimeMillis() - para.startTime;
		Bundle reportBundle = new Bundle();

		String apn = APNUtil.getApnName(YSDKSystem.getInstance().getApplicationContext());
		reportBundle.putString(ReportComm.APN, apn);
		reportBundle.putString(ReportComm.APP_ID, APP_ID_FOR_YSDK);
		reportBundle.putString(ReportComm.COMMAND_ID, para.command);
		reportBundle.putString(ReportComm.DETAIL, para.detail);
		StringBuilder device = new StringBuilder();
		// The per-record device string looks like network=wifi&sdcard=1&wifi=1; wifi is 1 only
		// when the APN name is exactly "wifi".
		device.append("network=").append(apn);
		device.append("&")
				.append("sdcard=")
				.append((Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 1 : 0));
		device.append("&").append("wifi=").append("wifi".equals(apn) ? 1 : 0);
		reportBundle.putString(ReportComm.DEVICE_INFO, device.toString());

		reportBundle.putString(ReportComm.FREQUENCY, 1 + "");
		reportBundle.putString(ReportComm.REQUEST_SIZE, para.reqSize + "");
		reportBundle.putString(ReportComm.RESULT_CODE, para.resultCode + "");
		reportBundle.putString(ReportComm.RESPONSE_SIZE, para.rspSize + "");
		reportBundle.putString(ReportComm.TIME_COST, tmcost + "");
		reportBundle.putString(ReportComm.TO_UIN, ReportComm.DEFAULT_UIN);
		BaseData reportcgi = new BaseData(reportBundle);

		mCgiList.add(reportcgi);
		int dataSize = mCgiList.size();
		Logger.d(TAG, "dataSize:" + dataSize);
		// A send starts once the list reaches the cache limit, or immediately for a realtime
		// record.
		if (availableCount(dataSize) || para.timely)
		{
			doReportWithRetry();
		}
	}

	private void startReport()
	{

	}

	private void retryReport()
	{

	}

	private void doReportWithRetry() {
		// reportTimes starts at 1 and each attempt adds one, so with REPORT_RETRY_COUNT 3 the
		// fourth call here, after three failed sends, saves the whole list to the table instead,
		// empties it and resets the counter.
		if (reportTimes > ReportComm.REPORT_RETRY_COUNT) {
			Logger.d(TAG, "reportTimes more, save");
			ReportTableModel.saveReportItemToDB(REPORT_CGI, mCgiList);
			mCgiList.clear();
			reportTimes = 1;
		} else {
			doReportCgiOnce();
		}
	}

	protected void doReportCgiOnce()
	{
		Logger.d(TAG, "reportTimes:" + reportTimes);
		try
		{
			// The counter goes up before the data is checked, so an attempt that finds nothing to
			// send still counts.
			reportTimes++;
			Bundle para = prepareCgiData();
			if (para == null)
			{
				return;
			}

			byte[] data = YSDKTextUtils.getBytesUTF8(encodeUrl(para));
			// The request is built without a path and points at the fixed report URL; its own
			// success and failure hooks do nothing, and the retry and cleanup logic lives in the
			// ReportHttpRequestHandler set below.
			HttpRequest request = new HttpRequest(null)
			{
				@Override
				protected String getUrl()
				{
					return URL_REPORT_CGI;
				}

				@Override public String getOriginHostName() {
					return "wspeed.qq.com";
				}

				@Override
				protected void onRequestFailure(int statusCode, String msg)
				{
				}

				@Override
				protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject)
				{

				}

			};
			request.data = data;
			request.mHttpResponseHandler = new ReportHttpRequestHandler();
			YSDKServer.getInstance().doRequest(request);
		}
		catch (Exception e)
		{
			Logger.e(TAG, e);
		}
	}

	/**
	 * Returns null when there is nothing to send. Rows from the DB go before the in-memory items,
	 * so appId is captured beforehand.
	 */
	protected Bundle prepareCgiData()
	{
		if (mCgiList.size() == 0)
		{
			return null;
		}
		BaseData first = (BaseData) mCgiList.get(0);
		if (first == null)
		{
			Logger.d(TAG, "-->prepareCgiData, the 0th cgireportitem is null.");
			return null;
		}
		String appId = (String) first.attrs.get(ReportComm.APP_ID);

		// Stored rows join the in-memory items and leave the DB, so a retry does not take them
		// twice; a batch that still fails is saved again as a whole.
		List<Serializable> listInDB = ReportTableModel.getReportItemFromDB(REPORT_CGI);
		if (listInDB.size() > 0)
		{
			mCgiList.addAll(0, listInDB);
			ReportTableModel.clearReportItem(REPORT_CGI);
		}

		Logger.d(TAG, "-->prepareCgiData, mCgiList size: " + mCgiList.size());
		if (mCgiList.size() == 0)
		{
			return null;
		}

		Bundle para = new Bundle();
		try
		{
			para.putString(ReportComm.APP_ID, appId);
			para.putString(ReportComm.SDK_VERSION, SDK_HEADER + YSDKSystem.getInstance().getVersion());
			para.putString(ReportComm.DEVICE, Build.DEVICE);
			para.putString(ReportComm.QUA, SDK_HEADER + YSDKSystem.getInstance().getVersion());
			// key names the ten columns in order, so the n-th name matches suffix _n; with two
			// records the form holds 0_1 to 0_10 and 1_1 to 1_10.
			para.putString("key", ReportComm.APN + "," + ReportComm.FREQUENCY + "," + ReportComm.COMMAND_ID
					+ "," + ReportComm.RESULT_CODE + "," + ReportComm.TIME_COST + "," + ReportComm.REQUEST_SIZE + ","
					+ ReportComm.RESPONSE_SIZE + "," + ReportComm.DETAIL + "," + ReportComm.TO_UIN + ","
					+ ReportComm.DEVICE_INFO);
			for (int i = 0; i < mCgiList.size(); i++)
			{
				// Each entry, including rows read back from the table, must be a BaseData whose
				// attrs hold String values; any other type throws and the whole form is abandoned.
				BaseData item = (BaseData) mCgiList.get(i);
				para.putString(i + "_1", (String) item.attrs.get(ReportComm.APN));
				para.putString(i + "_2", (String) item.attrs.get(ReportComm.FREQUENCY));
				para.putString(i + "_3", (String) item.attrs.get(ReportComm.COMMAND_ID));
				para.putString(i + "_4", (String) item.attrs.get(ReportComm.RESULT_CODE));
				para.putString(i + "_5", (String) item.attrs.get(ReportComm.TIME_COST));
				para.putString(i + "_6", (String) item.attrs.get(ReportComm.REQUEST_SIZE));
				para.putString(i + "_7", (String) item.attrs.get(ReportComm.RESPONSE_SIZE));
				para.putString(i + "_8", (String) item.attrs.get(ReportComm.DETAIL));
				para.putString(i + "_9", (String) item.attrs.get(ReportComm.TO_UIN));
				// Live device details from DeviceUtils go in front of the record's own network,
				// sdcard and wifi string.
				String deviceInfo = DeviceUtils.getDeviceInfoForCgiReport(
						YSDKSystem.getInstance().getApplicationContext())
						+ "&" + item.attrs.get(ReportComm.DEVICE_INFO);
				para.putString(i + "_10", deviceInfo);
			}
		}
		catch (Exception ex)
		{
			Logger.e(TAG, ex);
			// Returning null here still leaves the merged table rows in mCgiList, so they go out
			// or are saved again with a later batch.
			return null;
		}

		return para;
	}

	protected boolean availableFrequency(int result)
	{
		Log.d(TAG, "-->availableFrequency, result: " + result);
		int frequency = getFrequency(result);
		boolean rlt = false;
		// nextInt(100) yields 0 to 99, so frequency works as a percentage: 30 keeps values 0 to
		// 29, 100 keeps all, 0 keeps none.
		if (mRand.nextInt(100) < frequency)
		{
			rlt = true;
		}
		Log.d(TAG, "-->availableFrequency, result: " + rlt + " | frequency: " + frequency);
		return rlt;
	}

	protected int getFrequency(int result)
	{
		// Only result 0 counts as success and uses the configured frequency; any other code uses
		// REPORT_FREQUENCY_FAILED.
		return result == 0 ? mRealReportFrequency : REPORT_FREQUENCY_FAILED;
	}

	protected boolean availableCount(int dataSize)
	{
		int maxcount = mRealReportMAX;
		Logger.d(TAG, "-->availableCount, | dataSize: " + dataSize + " | maxcount: " + maxcount);
		if (dataSize >= maxcount)
		{
			return true;
		}
		return false;
	}

	public static String encodeUrl(Bundle parameters)
	{
		if (parameters == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Only String and String[] values are written; null or other types fail both instanceof
		// checks and are skipped, which keeps null away from URLEncoder.
		for (String key : parameters.keySet())
		{
			Object parameter = parameters.get(key);
			if (parameter instanceof String)
			{
				sb.append(URLEncoder.encode(key)).append("=")
						.append(URLEncoder.encode(parameters.getString(key))).append("&");
			}
			else if (parameter instanceof String[])
			{
				String[] value = (String[]) parameter;
				appendStringArray(sb, key, value);
			}
		}

		if (sb.length() == 0)
		{
			return "";
		}
		// 去掉末尾多余的"&"
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	private static void appendStringArray(StringBuilder sb, String key, String[] value)
	{
		for (int i = 0; i < value.length; i++)
		{
			if (i == 0)
			{
				// Array elements become one value joined by commas, and the comma is encoded too,
				// so {"a": ["x","y"]} gives a=x%2Cy.
				sb.append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value[i]));
			}
			else
			{
				sb.append(URLEncoder.encode("," + value[i]));
			}
		}
		sb.append("&");
	}

	/**
	 * Carries the arguments of one report from the calling thread to the background handler;
	 * timely marks a realtime record.
	 */
	private class ReportParaClass
	{
		public String command = "";
		public long startTime = 0;
		public long reqSize = 0;
		public long rspSize = 0;
		public int resultCode = 0;
		public String detail = "";
		public boolean timely = true;

		public ReportParaClass()
		{

		}
	}

	private class HandlerInBG  extends Handler
	{
		public HandlerInBG(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Runs on mHandlerThread's looper; an exception while building or sending a record is
			// passed to StatHelper instead of escaping handleMessage.
			switch(msg.what)
			{
				case MSG_REPORT_CGI:
					if (null != msg.obj && msg.obj instanceof ReportParaClass)
					{
						try
						{
							Logger.d(TAG, "doReportCgi");
							ReportParaClass para = (ReportParaClass) msg.obj;
							reportCgiAsync(para);
						}
						catch (Exception ex)
						{
							StatHelper.reportStatError(null, ex);
						}
					}
					else
					{
						Logger.w(TAG, "doReportCgi para is bad");
					}
					break;

				case MSG_REPORT_HTTP:
					doReportCgiOnce();
					break;

				default:
					break;
			}
		}
	}

	private class ReportHttpRequestHandler extends HTTPRequestHandler
	{
		@Override
		public void onSuccess(int statusCode, String response)
		{
			// Only status 200 counts as delivered: the stored rows and the in-memory list are
			// cleared and the counter returns to 1; any other status takes the same retry path as
			// a failure.
			if (HttpURLConnection.HTTP_OK == statusCode)
			{
				Logger.d(TAG, "succ:" + statusCode);
				ReportTableModel.clearReportItem(REPORT_CGI);
				mCgiList.clear();
				reportTimes = 1;
			}
			else
			{
				Logger.d(TAG, "succ:" + statusCode);
				doReportWithRetry();
			}
		}

		@Override
		public void onFailure(int statusCode, String error)
		{
			Logger.d(TAG, "fail:" + statusCode + ";error:" + error);
			doReportWithRetry();
		}
	}
}
