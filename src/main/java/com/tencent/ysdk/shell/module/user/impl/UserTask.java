/*
 * Runs automatic login on a timer, with the period and the early-run offset read from config.
 * getMyInterval clamps YSDK_LOGIN_INTERVAL to 10–90, using 30 when the value is blank or not a
 * number. It caches the result in mRealTaskInterval, which getNextEarlyRunTime uses as an upper
 * bound, so the early-run value depends on getMyInterval having been called first.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

public class UserTask extends BaseTask {

	public static final String TASK_NAME = "YSDKAutoLogin";
	private static final int TASK_AUTO_LOGIN_MAX_INTERVAL = 90;
	private static final int TASK_AUTO_LOGIN_MIN_INTERVAL = 10;
	private static final int TASK_AUTO_LOGIN_DEFAULT_INTERVAL = 30;
	private static final int TASK_NEXT_LOGIN_MAX_INTERVAL = 10;
	private static final int TASK_NEXT_LOGIN_MIN_INTERVAL = 1;
	private static final int TASK_NEXT_LOGIN_DEFAULT_INTERVAL = 5;
	/**
	 * Stays 0 until getMyInterval runs. While it is 0, any configured next-login value above 0 is
	 * cut to 0/2 = 0.
	 */
	private int mRealTaskInterval = 0;

	public UserTask() {
		super(TASK_NAME);
	}

	/**
	 * 任务的间隔时间,取配置中的值<br>
	 * 限制在10~90之间,未配置或格式错误时为30
	 */
	@Override
	public int getMyInterval() {
		String interval = Config.readConfig("YSDK_LOGIN_INTERVAL", "");
		if (YSDKTextUtils.ckIsEmpty(interval)) {
			mRealTaskInterval = TASK_AUTO_LOGIN_DEFAULT_INTERVAL;
		} else {
			try {
				// Example: "120" gives 90, "5" gives 10, and "abc" throws and falls back to 30.
				int value = Integer.parseInt(interval);
				if (value > TASK_AUTO_LOGIN_MAX_INTERVAL) {
					mRealTaskInterval = TASK_AUTO_LOGIN_MAX_INTERVAL;
				} else if (value < TASK_AUTO_LOGIN_MIN_INTERVAL) {
					mRealTaskInterval = TASK_AUTO_LOGIN_MIN_INTERVAL;
				} else {
					mRealTaskInterval = value;
				}
			} catch (Exception e) {
				e.printStackTrace();
				mRealTaskInterval = TASK_AUTO_LOGIN_DEFAULT_INTERVAL;
			}
		}
		return mRealTaskInterval;
	}

	/**
	 * 下次提前执行的时间,取配置中的值(默认5)<br>
	 * 大于任务间隔时取间隔的一半,否则限制在1~10之间
	 */
	@Override
	protected int getNextEarlyRunTime() {
		int nextLoginTime = Config.readConfig("YSDK_NEXT_LOGIN_INTERVAL", TASK_NEXT_LOGIN_DEFAULT_INTERVAL);
		// Example: with interval 30, a configured 12 gives 10 and 0 gives 1. The halving branch
		// can fall outside 1–10: interval 90 with a configured 100 gives 45.
		if (nextLoginTime > mRealTaskInterval) {
			nextLoginTime = mRealTaskInterval / 2;
		} else if (nextLoginTime > TASK_NEXT_LOGIN_MAX_INTERVAL) {
			nextLoginTime = TASK_NEXT_LOGIN_MAX_INTERVAL;
		} else if (nextLoginTime < TASK_NEXT_LOGIN_MIN_INTERVAL) {
			nextLoginTime = TASK_NEXT_LOGIN_MIN_INTERVAL;
		}
		Logger.d("nextLoginTime" + nextLoginTime);
		return nextLoginTime;
	}


	@Override
	public void run() {
		Logger.d("YSDK.UserModule", "auto login！");
		UserApi.getInstance().autoLogin();
	}

}
