/*
 * Drives the WeChat QR-code login screen. auth shows the spinner and asks QRCodeModel for signed
 * parameters. On success, those parameters go to the WeChat open SDK diff-device OAuth, whose
 * listener shows the QR image, changes the tip once it is scanned, and on finish hides the code
 * and forwards the result. The result, or a cancel, is put in an Intent aimed at the app's
 * launcher activity class and handed to YSDKSystem.handleIntent, then the hosting activity is
 * finished. Stat events are reported along the way through reportWXScanEvent.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.ysdk.module.user.impl.wx.qrcode.IQRCodePresenter;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.stat.StatConstants;
import com.tencent.ysdk.shell.module.stat.StatHelper;

import java.util.HashMap;
import java.util.Map;

public class QRCodePresenter implements IQRCodePresenter {

    //扫码登录流程
    private static final String EVENT_START = "YSDK_User_Login_FirstScanLogin_WX_START";
    private static final String EVENT_API = "YSDK_User_Login_FirstScanLogin_WX_API_REQUEST";
    private static final String EVENT_RESULT = "YSDK_User_Login_FirstScanLogin_WX_RESULT";
    private static final String EVENT_SCAN = "YSDK_User_Login_FirstScanLogin_WX_SCAN";




    private static final String STAT_LOGIN_PLATFORM_WX = "wx";
    /**
     * Used as the login result when auth throws before the request is sent.
     */
    private static final int ERROR_CODE_NATIVE = -1000;

    /**
     * Stays null until the first parameters arrive, so endAuth called earlier does nothing.
     */
    private IDiffDevOAuth oAuth;
    private QRCodeModel qrCodeModel;
    private QRCodeView qrCodeView;

    private Activity mActivity;

    public QRCodePresenter(Activity activity) {
        // Must be set before the view is built, because the QRCodeView constructor calls
        // getActivity to look up its widgets.
        this.mActivity = activity;
        this.qrCodeView = new QRCodeView(this);
        this.qrCodeModel = new QRCodeModel(this);
    }


    /**
     * Returns a new presenter on every call, not a shared one.
     */
    public static QRCodePresenter getInstance(Activity activity) {
        return new QRCodePresenter(activity);
    }

    @Override
    public void auth() {
        Logger.d("QRCode", "QRAuth Start");
        Logger.d("YSDK_LOGIN_WX", "wx qr auth");

        try {
            qrCodeView.showLoading();
            requestQRCodeParam();
            // START is reported with code 0 only if showLoading and the request call both returned
            // normally; otherwise the catch reports it with -1000.
            reportWXScanEvent(EVENT_START, "", 0, "", null, System.currentTimeMillis(), true);

        } catch (Exception e) {
            e.printStackTrace();
            reportWXScanEvent(EVENT_START, "", ERROR_CODE_NATIVE, "Native Exception", null, System.currentTimeMillis(), true);
        }


    }

    @Override
    public void endAuth() {

        Logger.d("QRCode", "QRAuth Stop");


        if (oAuth != null) {
            oAuth.stopAuth();
            oAuth.removeAllListeners();
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    //从后台请求授权参数
    private void requestQRCodeParam() {

        Logger.d("QRCode", "QRAuth requestQRCodeParam");

        qrCodeModel.requestForAuthParam(new QRCodeModel.AuthParamCallBack() {
            @Override
            public void onSuccess(String appId, String scope, String nonceStr, String timestamp, String signature) {

                Logger.d("YSDK_LOGIN_WX", "wx request qr succ");

                // Reports API success only after handing the parameters to the OAuth request.
                requestQRCode(appId, scope, nonceStr, timestamp, signature);

                reportWXScanEvent(EVENT_API, "", 0, "", null, System.currentTimeMillis(), true);

            }

            @Override
            public void onError(int errCode, String errMsg) {

                Logger.d("YSDK_LOGIN_WX", "wx request qr fail " + errCode + " , msg " + errMsg);

                // On failure the spinner is hidden and nothing is forwarded to YSDKSystem or
                // finished here.
                qrCodeView.hideLoading();
                Logger.e("QRCode", "ErrCode: " + errCode + " Err:" + errMsg);

                reportWXScanEvent(EVENT_API, "", errCode, errMsg, null, System.currentTimeMillis(), true);

            }
        });
    }

    //通过授权参数请求二维码
    private void requestQRCode(String appId, String scope, String nonceStr, String timestamp, String signature) {

        Logger.d("QRCode", "QRAuth requestQRCode");

        Logger.d("YSDK_LOGIN_WX", "wx auth");


        if (oAuth == null) {
            // Obtained once and reused by later auth calls in this presenter.
            oAuth = DiffDevOAuthFactory.getDiffDevOAuth();
        }


        oAuth.auth(appId, scope, nonceStr, timestamp, signature, new OAuthListener() {
            @Override
            public void onAuthGotQrcode(String path, byte[] bytes) {
                Logger.d("QRCode", "QRCode Path :" + path);
                // Null bytes are logged as length 0; showQRCode ignores null, so the spinner is
                // hidden with no image.
                Logger.d("QRCode", "QRCode byte length :" + (bytes == null ? 0 : bytes.length));

                qrCodeView.showQRCode(bytes);
                qrCodeView.hideLoading();
            }

            @Override
            public void onQrcodeScanned() {
                qrCodeView.showScannedInfo();

                reportWXScanEvent(EVENT_SCAN, "", 0, "", null, System.currentTimeMillis(), true);
            }

            @Override
            public void onAuthFinish(OAuthErrCode oAuthErrCode, String authCode) {
                Logger.d("YSDK_LOGIN_WX", "wx auth finish " + oAuthErrCode.name());

                qrCodeView.hideQRCode();

                // The SDK error code and enum name become errcode and errstr, and authCode becomes
                // the code.
                responseAuthResult(oAuthErrCode.getCode(), oAuthErrCode.name(), authCode);
            }
        });

    }

    //将授权结果以意图形式交给 YSDKSystem 处理
    public void responseAuthResult(int errcode, String errstr, String code) {

        Logger.d("QRCode", "QRAuth responseAuthResult");

        Logger.d("YSDK_LOGIN_WX", "wx responseAuthResult " + errcode + " , errStr : " + errstr);

        PackageManager pm = mActivity.getPackageManager();
        // The launch intent's component class is loaded by reflection so the result intent targets
        // the launcher activity. A missing launch intent or class throws, which is caught, so
        // nothing is forwarded but the activity is still finished.
        Intent launcherIntent = pm
                .getLaunchIntentForPackage(mActivity.getPackageName());
        try {
            Class<?> receiverClass = Class.forName(launcherIntent
                    .getComponent().getClassName());
            Intent intent = new Intent(mActivity, receiverClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("wx_callback", "onResp");
            intent.putExtra("wx_errCode", errcode);
            intent.putExtra("wx_errStr", errstr);
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", code);

            // The auth code doubles as the ticket, and the result event is reported before
            // handleIntent runs.
            reportWXScanEvent(EVENT_RESULT, code, errcode, errstr, null, System.currentTimeMillis(), true);

            Logger.d("YSDK_LOGIN_WX", "wx handleIntent");

            YSDKSystem.getInstance().handleIntent(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Finished in finally so the QR screen closes whether or not forwarding succeeded.
            mActivity.finish();
        }

    }

    @Override
    public void responseAuthCancel() {

        Logger.d("QRCode", "QRAuth responseAuthCancel");

        PackageManager pm = mActivity.getPackageManager();
        Intent launcherIntent = pm
                .getLaunchIntentForPackage(mActivity.getPackageName());
        try {
            Class<?> receiverClass = Class.forName(launcherIntent
                    .getComponent().getClassName());
            Intent intent = new Intent(mActivity, receiverClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("wx_callback", "onResp");
            // A cancel sends the SDK cancel code and name with an empty code.
            intent.putExtra("wx_errCode", OAuthErrCode.WechatAuth_Err_Cancel.getCode());
            intent.putExtra("wx_errStr", OAuthErrCode.WechatAuth_Err_Cancel.name());
            intent.putExtra("wx_transaction", "YSDKAuthLogin");
            intent.putExtra("wx_code", "");

            // Here handleIntent runs before the report, so an exception from it skips the RESULT
            // event.
            YSDKSystem.getInstance().handleIntent(intent);
            reportWXScanEvent(EVENT_RESULT, "", OAuthErrCode.WechatAuth_Err_Cancel.getCode(), OAuthErrCode.WechatAuth_Err_Cancel.name(), null, System.currentTimeMillis(), true);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mActivity.finish();
        }
    }



    /**
     * Fills the stat map with ticket, channel, offer id, platform "wx", login type "5" and the
     * error code. A map passed by the caller is modified in place. Failures while filling are
     * caught, so the report is still sent. Every call here passes true for isSucc.
     */
    protected void reportWXScanEvent(String event, String ticket, int loginResult, String loginMsg, Map<String, String> extend, long startTime, boolean isSucc) {
        Map<String, String> extendL = extend != null ? extend : new HashMap<String, String>();


        try {

            // Concatenation turns a null ticket into the text "null".
            extendL.put("ticket", ticket + "");

            final String channel = YSDKSystem.getInstance().getChannelId();
            extendL.put("channel", channel);
            final String offerId = YSDKSystem.getInstance().getOfferId();
            extendL.put("offerid", offerId);
            extendL.put("loginPlatform", STAT_LOGIN_PLATFORM_WX);
            extendL.put("loginType", "5");
            extendL.put("loginErrorCode", loginResult + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        StatHelper.reportApiEventWithDeviceInfo(event, loginResult, loginMsg, extendL, startTime, isSucc);

        // Only RESULT events add an overall login event: the SDK OK code gives Success, any other
        // code, such as cancel, gives Fail.
        if (event.equals(EVENT_RESULT) ) {
            if (loginResult == OAuthErrCode.WechatAuth_Err_OK.getCode()) {
                StatHelper.reportEventData("YSDK_User_Login_Success", loginResult, loginMsg, extendL, startTime, isSucc, StatConstants.EventType.Click, "");
            }else {
                StatHelper.reportEventData("YSDK_User_Login_Fail", loginResult, loginMsg, extendL, startTime, isSucc, StatConstants.EventType.Click, "");
            }
        }

    }


}
