package com.tencent.ysdk.shell.module.user.impl;

import android.content.Intent;

import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * 具体登录方式通过实现此 interface 提供 UserApi 的部分公有接口,方便调用.
 */
public interface UserInnerInterface {

	/**
	 * 登录
	 */
	public void login();

	/**
	 * 内存登录
	 */
	public void loginWithMemory();

	/**
	 * 本地缓存登录，传入参数 doBackgroundLogin，决定登录成功后是否自动做后台登录
	 *
	 * @param doBackgroundLogin
	 */
	public void loginWithLocalRecord(boolean doBackgroundLogin);

	/**
	 * 拉起登录
	 */
	public void loginWithLaunchRecord();

	/**
	 * 登出
	 */
	public void logout();

	/**
	 * 获取当前登录信息
	 * @return UserLoginRet
	 */
	public UserLoginRet getLoginRecord();

	/**
	 * 拉起信息
	 * @return UserLoginRet
	 */
	public UserLoginRet getLaunchRecord();

	/**
	 * 设置登录回调接口
	 * @param listener
	 */
	public void setUserListener(UserListener listener);

	/**
	 * 处理拉起的Intent
	 * @param intent
	 * @return WakeupRet
	 */
	public WakeupRet handleIntent(Intent intent);

	/**
	 * 查询用户信息
	 * @param userListener
	 */
	public void queryUserInfo(UserRelationListener userListener);

	/**
	 * 处理activity回调数据
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data 调用返回数据
	 * @return true:成功，false:失败
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * 获得当前登录接口对应平台的对象
	 * @return Object 不确定类型,由调用方按具体登录方式转化
	 */
	public Object getPlatformObject();

}
