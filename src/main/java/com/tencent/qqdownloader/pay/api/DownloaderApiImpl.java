/*
 * Runs a licence check for the host app through the downloader package and a token server. auth
 * runs on the TaskExecutor and reuses a stored openId when its stored sign matches a freshly
 * computed one; otherwise it checks the installed downloader and shows a dialog that sends the
 * user there. The downloader's reply arrives as an Intent in handler, usually via
 * ApiHolder.dispatchIntent; handler saves the openId and sign and calls fetchToken, which signs
 * the request with the auth key loaded from manifest meta-data. All failures pass through
 * onAuthFailed, which may clear the openId, re-run the downloader check or show an error dialog on
 * the main thread. The authListener field ties the reply in handler to the last auth call, and
 * dismissing any of these dialogs ends the process.
 */
package com.tencent.qqdownloader.pay.api;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qqdownloader.pay.core.AuthStore;
import com.tencent.qqdownloader.pay.core.IntentExtras;
import com.tencent.qqdownloader.pay.core.TaskExecutor;
import com.tencent.qqdownloader.pay.net.AuthRequest.RequestBuilder;
import com.tencent.qqdownloader.pay.net.AuthRequest.ResponseCallback;
import com.tencent.qqdownloader.pay.model.TokenResult;
import com.tencent.qqdownloader.pay.ui.AuthDialog;
import com.tencent.qqdownloader.pay.utils.VersionUtils;
import com.tencent.qqdownloader.pay.utils.Logger2;

import org.json.JSONObject;

class DownloaderApiImpl implements IQQDownloaderApi{
	private Context context;
    /**
     * Set by each auth call; handler drops Intents while it is still null, so auth must run before
     * a reply can be handled.
     */
    private AuthListener authListener = null;
    /**
     * Keeps its default when the manifest has no meta-data; Bundle.getString leaves null here if
     * the key is absent, and getInt gives 0.
     */
    private String authKey = "";
    private int authKeyVersion = 0;

	public DownloaderApiImpl(Context context){
		this.context = context;
        this.loadAuthKey();
	}

    /**
     * Reads YSDK_AUTH_KEY and YSDK_AUTH_KEY_VERSION from this app's own manifest meta-data; if the
     * lookup fails, it only prints the stack trace.
     */
    private void loadAuthKey(){
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(appInfo!=null&&appInfo.metaData!=null) {
            this.authKey = appInfo.metaData.getString("YSDK_AUTH_KEY");
            this.authKeyVersion = appInfo.metaData.getInt("YSDK_AUTH_KEY_VERSION");
        }
    }

    /**
     * Reports the first failing check in this order: -1 if the package is absent, -3 if it is
     * below VersionUtils.getRequiredVersion and cannot be updated, -2 if it has no signatures. An
     * old version that can be updated passes, and the dialog's positive button then opens the
     * update flow.
     */
    private void verifyDownloaderAndAuth(final AuthListener authListener){
        PackageInfo packageInfo = AuthStore.getPackageInfo(context,
                "com.tencent.android.qqdownloader", PackageManager.GET_SIGNATURES);
        // downloader not installed
        if(packageInfo==null){
            onAuthFailed(authListener, -1);
            return;
        }
        // installed version too old and cannot be updated
        if(packageInfo.versionCode<VersionUtils.getRequiredVersion() && !VersionUtils.canUpdate(context)){
            onAuthFailed(authListener, -3);
            return;
        }
        // no signatures available
        if(packageInfo.signatures==null){
            onAuthFailed(authListener, -2);
            return;
        }
        // Dialog work is posted to the main looper because this method is reached from background
        // work such as the TaskExecutor task in auth.
        new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final AuthDialog authDialog = new AuthDialog(context);
                authDialog.setButtonListener(new AuthDialog.ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        VersionUtils.openUpdate(context);
                    }

                    @Override
                    public void onNegativeClick() {
                        System.exit(0);
                    }
                });
                authDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        System.exit(0);
                    }
                });
                authDialog.show();
                authDialog.setMessage("本应用需要最新版应用宝获取版权认证");
                authDialog.setButtonText("去认证");
            }
        });
    }

    /**
     * -105 and -108 clear the saved openId, so the next auth call cannot take the
     * stored-credential path. -106 restarts the downloader check instead of showing an error.
     * Every other code, including -1, -2 and -3 from the check, reaches notifyAuthFailed on the
     * main thread.
     */
    private void onAuthFailed(final AuthListener authListener,final int errorCode){
        Logger2.log("api.impl", "Auth failed:"+errorCode);
        // 失败后清除openId
        if(errorCode==-105 || errorCode==-108){
            AuthStore.saveOpenId(context, "");
        }
        if(errorCode==-106){
            verifyDownloaderAndAuth(authListener);
        } else {
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyAuthFailed(authListener, errorCode);
                }
            });
        }
    }

	@Override
	public void auth(final AuthListener authListener){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String openId = AuthStore.getOpenId(context);
                String sign = AuthStore.getStoredSign(context);
                String newSign = AuthStore.computeSign(context, openId);
                // Saved before branching so that a later Intent delivered to handler reports to
                // this listener.
                DownloaderApiImpl.this.authListener = authListener;
                if(TextUtils.isEmpty(openId) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(newSign) || !sign.equals(newSign)){
                    verifyDownloaderAndAuth(authListener);
                } else {
                    fetchToken(openId, authListener);
                }
            }
        });
	}

	/**
	 * Sends openId as the token parameter with a millisecond timestamp and the manifest auth key.
	 * TokenResult receives the same timestamp and key to judge the response. A non-success result
	 * and a transport error both go to onAuthFailed with their code.
	 */
	private void fetchToken(final String openId, final AuthListener authListener){
		final String timestamp = String.valueOf(System.currentTimeMillis());
        RequestBuilder.create(context).addParam("token", openId).setTimestamp(timestamp)
                .setAuthKey(authKey).setAuthKeyVersion(authKeyVersion)
                .setCallback(new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject responseJson) {
                    	TokenResult result = new TokenResult(responseJson, timestamp, authKey);
                    	if(result.isSuccess()){
                            notifyAuthSucceeded(authListener);
                        } else {
                            onAuthFailed(authListener, result.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                    	onAuthFailed(authListener, errorCode);
                    }
                }).build().execute();
	}

    /**
     * Opens the fixed download page with a VIEW Intent; only the -1, -2 and -3 dialog uses it,
     * just before the process exits.
     */
    private void openDownloadPage(){
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        String url = "https://a.app.qq.com/o/ysdk_auth_downyyb";
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        context.startActivity(intent);
    }

	@Override
	public void handler(final Intent intent) {
        if(authListener==null||intent==null){
            return;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int errorCode = intent.getIntExtra(IntentExtras.RESULT_CODE, -4);
                if(errorCode==0) {
                    String openId = intent.getStringExtra(IntentExtras.TOKEN);
                    AuthStore.saveOpenId(context, openId);
                    String sign = intent.getStringExtra(IntentExtras.SIGN);
                    AuthStore.saveSign(context, sign);
                    fetchToken(openId, authListener);
                } else {
                    onAuthFailed(authListener, errorCode);
                }
            }
        });
	}

    /**
     * Posts success to the main thread; a null listener is skipped without any callback.
     */
    private void notifyAuthSucceeded(final AuthListener authListener) {
        if(authListener!=null){
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    authListener.onAuthSuceed();
                }
            });
        }
    }

    /**
     * Called on the main thread from onAuthFailed. For -1, -2 and -3 the positive button opens the
     * download page and exits. For -107 and any other code it calls auth again with the same
     * listener. The negative button exits in every branch.
     */
    private void notifyAuthFailed(final AuthListener authListener, final int errorCode) {
        final AuthDialog authDialog = new AuthDialog(context);
        authDialog.show();
        if(errorCode==-1||errorCode==-3||errorCode==-2){
            String text;
            // -1 means the package is absent, so the text offers a download; -2 and -3 share the
            // update wording.
            if(errorCode==-1){
                authDialog.setMessage("本应用需要最新版应用宝服务支持");
                text = "去下载";
            } else {
                authDialog.setMessage("本应用需要最新版应用宝获取权限");
                text = "更新应用宝";
            }
            authDialog.setButtonText(text);
            authDialog.setButtonListener(new AuthDialog.ButtonListener() {
                @Override
                public void onPositiveClick() {
                    openDownloadPage();
                    System.exit(0);
                }

                @Override
                public void onNegativeClick() {
                    System.exit(0);
                }
            });
        } else {
            // account is bound to too many devices
            if(errorCode==-107){
                authDialog.setMessage("认证失败");
                authDialog.setSubMessage("该账号绑定设备已超过上限（5台）");
            } else {
                authDialog.setMessage("认证失败("+String.valueOf(errorCode)+")");
                authDialog.setButtonText("重试");
            }
            authDialog.setButtonListener(new AuthDialog.ButtonListener() {
                @Override
                public void onPositiveClick() {
                    auth(authListener);
                }

                @Override
                public void onNegativeClick() {
                    System.exit(0);
                }
            });
        }
        // Registered for every branch, so dismissing the dialog without pressing a button also
        // ends the process.
        authDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.exit(0);
            }
        });
    }

    @Override
    public void setDebug(boolean isDebug){
	    AuthStore.setDebugMode(isDebug);
    }
}
