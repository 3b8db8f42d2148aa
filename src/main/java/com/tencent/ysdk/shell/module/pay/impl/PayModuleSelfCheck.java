/*
 * Checks the host app's manifest for what the Midas payment flow needs: five requested permissions
 * and four payment activities with the expected theme, config changes, orientation, launch mode,
 * export flag, soft-input mode and intent filters. Both entry points take the application context
 * from YSDKSystem and query PackageManager; nothing is returned, and each problem is only logged.
 * Hard failures go through printPayConfigError, which logs the message through the inherited
 * printConfigErrorInfo and then the tips text, while a failed inherited boolean check logs only
 * the tips here. Each activity check catches its own lookup failure, so one undeclared activity
 * does not stop the others.
 */
package com.tencent.ysdk.shell.module.pay.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.BaseModuleSelfCheck;

import java.util.Arrays;
import java.util.List;

public class PayModuleSelfCheck extends BaseModuleSelfCheck {
	/**
	 * Reports each required permission absent from the manifest's requested list as its own error,
	 * so two missing permissions give two messages, each followed by the tips.
	 */
	protected static void checkPermission() {
		String[] needPermission = new String[]{
				 "android.permission.INTERNET",
                 "android.permission.ACCESS_NETWORK_STATE",
                 "android.permission.WRITE_EXTERNAL_STORAGE", 
                 "android.permission.READ_PHONE_STATE",  
                 "android.permission.ACCESS_WIFI_STATE",
                };
		
		String packageName = null;
		Context ctx = YSDKSystem.getInstance().getApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo = null;
		try {
			packageName = ctx.getPackageName();
			// GET_PERMISSIONS is the flag that makes PackageManager fill requestedPermissions in
			// the returned PackageInfo.
			packageInfo = pm.getPackageInfo(packageName,
	                PackageManager.GET_PERMISSIONS);
			List<String> permissions = Arrays.asList(packageInfo.requestedPermissions);
		    
			for(int i = 0 ;i < needPermission.length;i++){
				if(!permissions.contains(needPermission[i])){
					printPayConfigError("Missing Android Permission " + needPermission[i]);
				}
			}
			
		} catch (NameNotFoundException e) {
			// Reached only if the app's own package cannot be resolved; one generic error then
			// replaces the per-permission reports.
			e.printStackTrace();
			printPayConfigError("Parse Android Permission error");
		}
	}
	
	/**
	 * The four activity checks share no state, so their order only decides the order of the log
	 * output.
	 */
	protected static void checkSDKConfig() {
		Context ctx = YSDKSystem.getInstance().getApplicationContext();
        String packageName = ctx.getPackageName();
        
        checkMidasProxyActivity(ctx, packageName);
        
        checkMidasWXPayActivity(ctx, packageName);
        
        checkMidasQQWalletActivity(ctx, packageName);
        
        checkAPWebJSBridgeActivity(ctx, packageName);
	}
	
	/**
	 * The JS bridge activity must pass the inherited theme check and have a soft-input mode
	 * exactly equal to stateAlwaysHidden; because the whole field is compared, a value that also
	 * carries an adjust flag is reported too.
	 */
	private static void checkAPWebJSBridgeActivity(Context ctx, String packageName) {
		final String PROXY_ACTIVITY = "com.tencent.midas.jsbridge.APWebJSBridgeActivity";
		
        try {
        	ComponentName component = new ComponentName(packageName, PROXY_ACTIVITY);
            ActivityInfo activityInfo = ctx.getPackageManager().getActivityInfo(component, 
                    PackageManager.GET_META_DATA);
            
            if (!checkActivityTheme(activityInfo, PROXY_ACTIVITY)) { 
            	showPayConfigTips();
            }  
                      
            if (activityInfo.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
            	printPayConfigError("AndroidMainfest: the windowSoftInputMode of " 
						+ PROXY_ACTIVITY
						+ " must be :stateAlwaysHidden");             
            }
        } catch (NameNotFoundException e) {
            // A NameNotFoundException means no component with this class name exists under the
            // app's package, which is reported as an undeclared activity.
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + PROXY_ACTIVITY
            		+ "has not been declared in AndroidMainfest.xml !");
        }	
	}
	
	/**
	 * The QQ wallet activity gets the most checks: config changes and theme through inherited
	 * helpers, launchMode singleTop, exported true, then two intent-filter queries against the
	 * same intent.
	 */
	private static void checkMidasQQWalletActivity(Context ctx, String packageName) {
		final String PROXY_ACTIVITY = "com.tencent.midas.qq.APMidasQQWalletActivity";
		
        try {
        	ComponentName component = new ComponentName(packageName, PROXY_ACTIVITY);
            ActivityInfo activityInfo = ctx.getPackageManager().getActivityInfo(component, 
                    PackageManager.GET_META_DATA);
            
            if (!checkConfigChanges(activityInfo, PROXY_ACTIVITY)) { 
            	showPayConfigTips();
            }
            
            if (!checkActivityTheme(activityInfo, PROXY_ACTIVITY)) { 
            	showPayConfigTips();
            }  
                      
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TOP) {
            	printPayConfigError("AndroidMainfest: the launchMode of "
						+ PROXY_ACTIVITY + " must be singleTop");      
            }
                      
            if (activityInfo.exported != true) {
            	printPayConfigError("AndroidMainfest: the exported of "
						+ PROXY_ACTIVITY + " must be true");
            }
            
            Intent qqIntent = new Intent();
            qqIntent.setData(Uri.parse("qwallet" + YSDKSystem.getInstance().getQQAppId() + "://"));
            if (!queryIntentFilter(qqIntent, PROXY_ACTIVITY)) {
            	printPayConfigError("AndroidMainfest: android:scheme of "
						+ PROXY_ACTIVITY + "  must be the same as qwalletQQ_APP_ID");
            }
            
            // the same intent, now also carrying the action and categories
            qqIntent.setAction(Intent.ACTION_VIEW);
            qqIntent.addCategory(Intent.CATEGORY_DEFAULT);
            qqIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // The data URI is still set, so when the first query passed and this one fails, the
            // difference is reported as a category problem rather than a scheme problem.
            if (!queryIntentFilter(qqIntent, PROXY_ACTIVITY)) {
            	printPayConfigError("AndroidMainfest: " + PROXY_ACTIVITY + " Category Error");
            }            
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + PROXY_ACTIVITY
            		+ "has not been declared in AndroidMainfest.xml !");
        }		
	}
	
	/**
	 * The WX pay activity only has to pass the theme check and be exported; no intent filter is
	 * queried for it.
	 */
	private static void checkMidasWXPayActivity(Context ctx, String packageName) {
		final String PROXY_ACTIVITY = "com.tencent.midas.wx.APMidasWXPayActivity";
		
        try {
        	ComponentName component = new ComponentName(packageName, PROXY_ACTIVITY);
            ActivityInfo activityInfo = ctx.getPackageManager().getActivityInfo(component, 
                    PackageManager.GET_META_DATA);
            
            if (!checkActivityTheme(activityInfo, PROXY_ACTIVITY)) { 
            	showPayConfigTips();
            }
                      
            if (activityInfo.exported != true) {
            	printPayConfigError("AndroidMainfest: the exported of "
						+ PROXY_ACTIVITY + " must be true");
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + PROXY_ACTIVITY
            		+ "has not been declared in AndroidMainfest.xml !");
        }		
	}
	
	private static void checkMidasProxyActivity(Context ctx, String packageName) {
		final String PROXY_ACTIVITY = "com.tencent.midas.proxyactivity.APMidasPayProxyActivity";
		
        try {
        	ComponentName component = new ComponentName(packageName, PROXY_ACTIVITY);
            ActivityInfo activityInfo = ctx.getPackageManager().getActivityInfo(component, 
                    PackageManager.GET_META_DATA);
            
            if (!checkConfigChanges(activityInfo, PROXY_ACTIVITY)) { 
            	showPayConfigTips();
            }
            
            // checkScreenOrientation does any reporting of its own; its outcome does not trigger
            // the tips here, unlike the config-change and theme checks around it.
            checkScreenOrientation(activityInfo, PROXY_ACTIVITY);
            
            if (!checkActivityTheme(activityInfo, PROXY_ACTIVITY)) { 
            	showPayConfigTips();
            }            
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            printPayConfigError("AndroidMainfest: activity: " + PROXY_ACTIVITY
            		+ "has not been declared in AndroidMainfest.xml !");
        }		
	}
	
	/**
	 * Every hard error is followed by the tips, so several errors in one run print the tips
	 * several times.
	 */
	private static void printPayConfigError(String msg) {
		printConfigErrorInfo(msg);
		showPayConfigTips();
	}
	
	/**
	 * Logs two error lines under the YSDK_CHECK tag: a notice that the payment configuration was
	 * found to be wrong, and a pointer to the integration guide.
	 */
	private static void showPayConfigTips() {
		Logger.e("YSDK_CHECK","* 注意：YSDK配置检测模块检测到您支付接入相关配置错误,请通过下面的链接检查确认：");
		Logger.e("YSDK_CHECK","* http://docs.sdkhelp.example/wiki/%E6%94%AF%E4%BB%98%EF%BC%88Midas%EF%BC%89%E6%8E%A5%E5%85%A5#2.1_Midas.E6.8E.A5.E5.85.A5AndroidMainfest.E4.BF.AE.E6.94.B9");
	}
}
