/*
 * Reports, on each timer run, how many seconds have passed since the task object was built, as a
 * game-time stat event tagged with the current login's platform and open_id. Each run also sets
 * the interval that getMyInterval returns: 1 for the first 600 seconds, then 5.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.timertask.BaseTask;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatHelper;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.util.HashMap;

public class UserDurationTask extends BaseTask {

	public static final String TASK_NAME = "YSDKDuration";
	private long durationTime = 0;
	/**
	 * Seconds since the epoch at construction. It is sent as localTime, and every gameTime is
	 * measured from this same fixed start.
	 */
	private long startTime = System.currentTimeMillis() / 1000;
	private int interval = 1;

	private static final String LOG_PARAM_GAMETIME = "gameTime";
	private static final String LOG_PARAM_LOCALTIME = "localTime";

	public UserDurationTask() {
		super(TASK_NAME);
	}

	@Override
	public int getMyInterval() {
		return interval;
	}

	@Override
	public void run() {
		durationTime = System.currentTimeMillis() / 1000 - startTime;
		// Example: a run 700 seconds after construction gives durationTime 700, which is not below
		// 600, so interval becomes 5.
		if (durationTime < 600) {
			interval = 1;
		} else {
			interval = 5;
		}
		Logger.d(TASK_NAME, "Game time Duration :" + durationTime);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("gameType", String.valueOf(5));
		map.put(LOG_PARAM_GAMETIME, String.valueOf(durationTime));
		map.put(LOG_PARAM_LOCALTIME, String.valueOf(startTime));

		UserLoginRet userLoginRet = UserApi.getInstance().getLoginRecord();

		StatHelper.reportApiEventWithDeviceInfo("YSDK_Game_GameTime", 0, "", userLoginRet.platform, userLoginRet.open_id, map, System.currentTimeMillis(), false);
	}

	@Override
	protected int getNextEarlyRunTime() {
		return 1;
	}

}
