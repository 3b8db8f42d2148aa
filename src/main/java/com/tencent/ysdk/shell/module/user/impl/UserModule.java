/*
 * Receives every login, wake-up and relation result as a UserListener and passes it on. A
 * successful login becomes the shared record and starts the timed tasks once. Every login result,
 * failed or not, goes first to the inner listeners held by UserApi and then to the game's
 * listener. Logout drops the record and shows the inner listeners an empty one. The record is
 * volatile, so other threads read the latest login without locking.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.timertask.TaskManager;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.UserInnerLoginListener;

/**
 * 登录平台共用的部分：保存登录记录，通知内部登录监听，登录后启动定时任务，再把结果交给游戏
 */
public class UserModule extends Module implements UserListener {
	public static final String LOG_TAG = "YSDK_USER";
	/**
	 * Null until the first successful login, and null again after onLogout.
	 */
	private volatile UserLoginRet mLoginRecord;
	/**
	 * Set from each non-null wake-up; it stays None until one arrives.
	 */
	private ePlatform mStartPlatform = ePlatform.None;
	private UserListener mUserListener;
	/**
	 * Read and set only inside the synchronized startTasks, so the two tasks are added at most
	 * once however many logins succeed.
	 */
	private boolean mTasksStarted = false;

	public void setUserListener(UserListener listener) {
		mUserListener = listener;
	}

	public UserLoginRet getLoginRecord() {
		return mLoginRecord;
	}

	public ePlatform getStartPlatform() {
		return mStartPlatform;
	}

	@Override
	public void OnLoginNotify(UserLoginRet ret) {
		Logger.d(LOG_TAG, "OnLoginNotify ret " + (ret != null ? ret.ret + ", flag " + ret.flag + ", platform " + ret.platform : "null"));
		// Only a successful login replaces the record, so a failed re-login keeps the user.
		if (ret != null && ret.ret == 0) {
			mLoginRecord = ret;
			startTasks();
		}
		// Inner listeners hear failed logins too, and always before the game does.
		for (UserInnerLoginListener listener : UserApi.getUserInnerLoginListeners()) {
			listener.OnLoginNotify(ret);
		}
		if (mUserListener != null) {
			mUserListener.OnLoginNotify(ret);
		}
	}

	/**
	 * A platform logged out: the record goes, and the inner listeners hear a logged-out record
	 * (the floating icon hides). The game is not told, as the platform modules never tell it.
	 */
	public void onLogout() {
		mLoginRecord = null;
		UserLoginRet loggedOut = new UserLoginRet();
		for (UserInnerLoginListener listener : UserApi.getUserInnerLoginListeners()) {
			listener.OnLoginNotify(loggedOut);
		}
	}

	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		if (ret != null) {
			mStartPlatform = ePlatform.getEnum(ret.platform);
		}
		if (mUserListener != null) {
			mUserListener.OnWakeupNotify(ret);
		}
	}

	@Override
	public void OnRelationNotify(UserRelationRet ret) {
		if (mUserListener != null) {
			mUserListener.OnRelationNotify(ret);
		}
	}

	private synchronized void startTasks() {
		if (mTasksStarted) {
			return;
		}
		mTasksStarted = true;
		TaskManager.getInstance().addTask(new UserTask());
		TaskManager.getInstance().addTask(new UserDurationTask());
	}
}
