/*
 * Names of the fields in each report record and in the request form built from them, plus the
 * default touin value and the retry limit.
 */
package com.tencent.ysdk.shell.module.report.impl;

public class ReportComm {

	public static final String TO_UIN = "touin";
	public static final String APP_ID = "appid";
	public static final String QUA = "qua";
	public static final String SDK_VERSION = "releaseversion";
	public static final String APN = "apn";
	public static final String FREQUENCY = "frequency";
	public static final String COMMAND_ID = "commandid";
	public static final String RESULT_CODE = "resultcode";
	public static final String TIME_COST = "tmcost";
	public static final String REQUEST_SIZE = "reqsize";
	public static final String RESPONSE_SIZE = "rspsize";
	public static final String DETAIL = "detail";
	public static final String DEVICE = "device";
	public static final String DEVICE_INFO = "deviceinfo";

	public static final String DEFAULT_UIN = "1000";

	/**
	 * HaboReportModule saves a batch to the local table after this many failed send attempts.
	 */
	public static final int REPORT_RETRY_COUNT = 3;

	public static final long REPORT_TIME_INTERVAL = 1200L;
}
