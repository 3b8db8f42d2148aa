/*
 * Runs sharing for the game. Each shareTo* or shareURLTo* call replaces lastStartedShareRet with a
 * new record of the channel, extInfo and screenshot flag. For an image share, the bitmap is saved
 * to the cache and sent with GetSharePicRequest, and the returned imgUrl is passed to the QQ, WX
 * or BBS manager. Results come back through checkWXCallBack, the QQShareCallBack listener or
 * BBSShareCallBack, which write a code and message into that same record. They then go through
 * mShareCallBackWrapper, which calls the game's callback and reports the result, so init must run
 * with the share switch on before any of these paths work.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.config.Config;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;
import com.tencent.ysdk.shell.libware.apk.PackageUtils;
import com.tencent.ysdk.shell.libware.encrypt.MD5;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconModuleStat;
import com.tencent.ysdk.shell.module.share.ShareInterface;
import com.tencent.ysdk.shell.module.share.request.GetSharePicRequest;
import com.tencent.ysdk.shell.module.share.request.GetSharePicResponse;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserApi;
import com.tencent.ysdk.shell.module.user.impl.wx.WXUserApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Module registered under the name "share". All share state lives in these instance fields, so
 * each new share overwrites the record of the one before it.
 */
public class ShareModule extends Module implements ShareInterface {
    /**
     * checkWXCallBack handles an intent only when its wx_transaction extra starts with this
     * prefix; for any other transaction it returns false and does nothing.
     */
    public static final String WX_SHARE_PREFIX = "WXShare";
    public static final String TAG = "YSDK_SHARE";

    /**
     * Both are taken from the QQ and WX user APIs in initShare and stay null when the share switch
     * is off.
     */
    private Tencent mTencent;
    private IWXAPI mWXAPI;

    /**
     * Set by regShareCallBack and may be null; if it is null, results are only logged as an error
     * and still reported.
     */
    private ShareCallBack mShareCallBack;
    /**
     * The same instance goes to ShareManagerQQ and to Tencent.onActivityResultData in
     * onActivityResult, so QQ results from either route update lastStartedShareRet the same way.
     */
    private QQShareCallBack mQQCallBack;
    /**
     * Every result path calls this wrapper rather than mShareCallBack, so the game callback and
     * the result report always happen together.
     */
    ShareCallBack mShareCallBackWrapper;
    private ShareManagerWX managerWX;
    private ShareManagerQQ managerQQ;

    private ShareManagerBBS managerBBS;

    /**
     * Created on the first innerShare call and reused after that.
     */
    private SharePanelView mSharePanelView;

    /**
     * Null when the share switch is off; setScreenCapturer and captureScreen treat null as "module
     * closed".
     */
    private ScreenCapture screenCapture;

    /**
     * Set to true by captureScreen just before it opens the panel. It is set back to false by
     * share() and by the upload responses: on every response in the QQ path, but only on ret 0 in
     * the WX path.
     */
    private boolean mIsFromScreenCapture = false;

    ShareRet lastStartedShareRet;

    public ShareModule() {
        name = "share";
    }

    @Override
    public void init() {
        // Runs whether or not sharing is enabled.
        super.init();
        // The switch counts as enabled when it is missing from config. When it is off, the
        // managers, screenCapture and the wrapper all stay null.
        if (Config.isSwitchEnabled("YSDK_SHARE_SWITCH", true)) {
            initShare();
        } else {
            Logger.w(TAG, "Share Module is closed");
        }
    }

    private void initShare() {
        // Reuses the API objects already held by the QQ and WX user APIs instead of creating new
        // ones.
        mTencent = QQUserApi.getInstance().getQQApi();
        mWXAPI = WXUserApi.getInstance().getWXApi();

        mQQCallBack = new QQShareCallBack();
        managerQQ = new ShareManagerQQ(mTencent, mQQCallBack);
        managerWX = new ShareManagerWX(mWXAPI, this);
        managerBBS = new ShareManagerBBS(new BBSShareCallBack());

        screenCapture = new ScreenCapture();

        // Each handler calls the game callback if one is registered, then reports. URL shares go
        // to the H5 end report with 0 for success and -1 for error or cancel; image shares go to
        // an icon event built from lastStartedShareRet.
        mShareCallBackWrapper = new ShareCallBack() {

            @Override
            public void onSuccess(ShareRet ret) {
                Logger.d(TAG, ret.toString());
                if (mShareCallBack != null) {
                    mShareCallBack.onSuccess(ret);
                } else {
                    Logger.e(TAG, "Share Call Back not reg!");
                }
                // report
                if (ShareModuleStat.isURLShareType(ret)) {
                    ShareModuleStat.reportH5URLshareEnd(0, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    // The report is wrapped in try/catch and the game callback has already run
                    // above, so a failure while building or sending the report cannot stop the
                    // callback.
                    try{
                        HashMap<String, String> mapIconReportData = new HashMap<String, String>();
                        mapIconReportData.put("shareChannel",lastStartedShareRet.shareType.name());
                        mapIconReportData.put("shareResult","SUCCESS");
                        mapIconReportData.put("isScreenCap",String.valueOf(lastStartedShareRet.isFromCap));
                        mapIconReportData.put("extInfo",lastStartedShareRet.extInfo);
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK",0,"click",mapIconReportData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(ShareRet ret) {
                if (mShareCallBack != null) {
                    mShareCallBack.onError(ret);
                } else {
                    Logger.e(TAG, "Share Call Back not reg!");
                }
                // report
                if (ShareModuleStat.isURLShareType(ret)) {
                    ShareModuleStat.reportH5URLshareEnd(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try{
                        HashMap<String, String> mapIconReportData = new HashMap<String, String>();
                        mapIconReportData.put("shareChannel",lastStartedShareRet.shareType.name());
                        mapIconReportData.put("isScreenCap",String.valueOf(lastStartedShareRet.isFromCap));
                        mapIconReportData.put("extInfo",lastStartedShareRet.extInfo);
                        // The code and message are read from lastStartedShareRet rather than from
                        // ret. Every handler in this class passes that same object, so the two
                        // match.
                        mapIconReportData.put("shareResult","Error code:" +lastStartedShareRet.retCode+" Error msg:"+lastStartedShareRet.retMsg);
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK",0,"click",mapIconReportData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onCancel(ShareRet ret) {
                if (mShareCallBack != null) {
                    mShareCallBack.onCancel(ret);
                } else {
                    Logger.e(TAG, "Share Call Back not reg!");
                }
                // report
                if (ShareModuleStat.isURLShareType(ret)) {
                    // A cancel is reported with -1, the same value as an error.
                    ShareModuleStat.reportH5URLshareEnd(-1, ret.url, ret.shareType, String.valueOf(ret.retCode), ret.retMsg);
                } else {
                    try{
                        HashMap<String, String> mapIconReportData = new HashMap<String, String>();
                        mapIconReportData.put("shareChannel", lastStartedShareRet.shareType.name());
                        mapIconReportData.put("isScreenCap", String.valueOf(lastStartedShareRet.isFromCap));
                        mapIconReportData.put("extInfo", lastStartedShareRet.extInfo);
                        mapIconReportData.put("shareResult", "CANCEL");
                        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_CALLBACK",0,"click",mapIconReportData);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }

        };


    }

    @Override
    public boolean checkWXCallBack(Intent data) {
        Logger.d(TAG, "onResp");
        if (data == null) {
            return false;
        }
        String transaction = data.getStringExtra("wx_transaction");
        if (TextUtils.isEmpty(transaction)) {
            return false;
        }
        if (!transaction.startsWith(WX_SHARE_PREFIX)) {
            return false;
        }

        // A matching transaction with no share in progress is not consumed, so the method returns
        // false.
        if (lastStartedShareRet == null) {
            return false;
        }
        int code = data.getIntExtra("wx_share_err_code", -1);
        handleShareResultByErrorCode(code);
        return true;
    }

    /**
     * Maps a WX result code onto lastStartedShareRet and sends it on. 0 means success and -2 means
     * cancel; -1, -3, -4, -5 and any other value are errors, each with its own ShareRet code and
     * message. For example, -3 sets ERR_WX_ERR_SENT_FAILED and calls onError, and -7 falls to the
     * default ERR_WX_ERR_UNKNOWN.
     */
    void handleShareResultByErrorCode(int code) {
        // The wrapper is null only when initShare never ran, because the share switch was off.
        if (mShareCallBackWrapper == null) {
            return;
        }
        switch (code) {
            case 0:
                // 正确返回
                lastStartedShareRet.retCode =
                        ShareRet.SUCCESS;
                lastStartedShareRet.retMsg = "分享成功";
                mShareCallBackWrapper.onSuccess(lastStartedShareRet);
                break;
            case -1:
                // 一般错误
                lastStartedShareRet.retCode =
                        ShareRet.ERR_WX_ERR_ERR_COMM;
                lastStartedShareRet.retMsg = "一般未知错误";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            case -2:
                // 用户取消
                lastStartedShareRet.retCode =
                        ShareRet.ERR_WX_ERR_USER_CANCEL;
                lastStartedShareRet.retMsg = "用户取消";
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
                break;
            case -3:
                // 发送失败
                lastStartedShareRet.retCode =
                        ShareRet.ERR_WX_ERR_SENT_FAILED;
                lastStartedShareRet.retMsg = "发送失败";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            case -4:
                // 认证失败
                lastStartedShareRet.retCode =
                        ShareRet.ERR_WX_ERR_AUTH_DENIED;
                lastStartedShareRet.retMsg = "认证失败";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            case -5:
                // 微信不支持
                lastStartedShareRet.retCode =
                        ShareRet.ERR_WX_ERR_UNSUPPORT;
                lastStartedShareRet.retMsg = "微信不支持";
                mShareCallBackWrapper.onError(lastStartedShareRet);
                break;
            default:
                // 未知错误
                lastStartedShareRet.retCode =
                        ShareRet.ERR_WX_ERR_UNKNOWN;
                lastStartedShareRet.retMsg = "未知错误";
                mShareCallBackWrapper.onError(lastStartedShareRet);
        }

    }

    @Override
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        if (screenCapture == null) {
            Logger.e(TAG, "Share Module is closed");
            return;
        }
        screenCapture.setScreenImageCapturer(capturer);
    }

    @Override
    public void captureScreen() {
        if (screenCapture == null) {
            Logger.e(TAG, "未注册分享截屏功能，请参考Wiki以及YSDK Demo处理截屏&分享模块");
            return;
        }
        new AsyncTask() {
            @Override
            protected Bitmap doInBackground(Object[] params) {
                Bitmap result = null;
                try {
                    // Exceptions from the capturer are caught here, so a failed capture returns
                    // null and onPostExecute logs instead of sharing.
                    result = screenCapture.captureScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, "获取屏幕Bitmap异常");
                    return result;
                }

                return result;
            }

            @Override
            protected void onPostExecute(Object bitmap) {
                super.onPostExecute(bitmap);
                // Only a real Bitmap opens the panel; a null result only logs an error.
                if (bitmap != null && bitmap instanceof Bitmap) {
                    IconModuleStat.reportIconBasicEvent("YSDK_Icon_CAPTURE_CLICK",0,"click",null);
                    // Set before innerShare so that the panel and the record created by the next
                    // shareTo* call both carry the screenshot flag.
                    mIsFromScreenCapture = true;
                    innerShare((Bitmap) bitmap, PackageUtils.getAppName(YSDKSystem.getInstance().getApplicationContext()),
                            "游戏截图", mIsFromScreenCapture, "SDKcaptureImg");
                } else {
                    Logger.e(TAG, "截屏功能异常，未能截取屏幕图像，请参考Wiki以及YSDK Demo处理截屏&分享模块");
                }

            }
        }.execute();

    }

    @Override
    public void regShareCallBack(ShareCallBack shareCallBack) {
        // Replaces any earlier callback. Null is accepted, and results are then only logged and
        // reported.
        mShareCallBack = shareCallBack;
    }

    /**
     * 异步获取QQ分享返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ friend and QZone share request codes are forwarded to the QQ listener; other
        // activity results are ignored here.
        if (requestCode == Tencent.REQUEST_SHARE_QQ
                || requestCode == Tencent.REQUEST_SHARE_QZONE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQCallBack);
        }
    }


    /**
     * Wraps the image build so that any exception becomes an api report of -1 and a null return
     * instead of reaching the share button handler.
     */
    File buildShareImage(final Bitmap bmp, final String title, final String desc, String extInfo) {
        try {
            return buildShareImageInner(bmp, title, desc);
        } catch (Exception e) {
            e.printStackTrace();
            // apiReport reads lastStartedShareRet, which every shareTo* method sets before it
            // calls here.
            apiReport(-1, "-1", "Native Error", "build Image");
            return null;
        }
    }

    /**
     * QQFriend and QZone take the QQ path; every other type, including BBS, takes the WX path,
     * which also handles BBS. Afterwards the bitmap is written to the cache again and that file is
     * returned, with a success report.
     */
    private File buildShareImageInner(final Bitmap bmp, final String title, final String desc) {
        final ShareRet.ShareType shareType = lastStartedShareRet.shareType;
        if (shareType == ShareRet.ShareType.QQFriend
                || shareType == ShareRet.ShareType.QZone) {
            buildShareQQImage(bmp, title, desc, shareType);
        } else {
            buildShareWxImage(bmp, title, desc, shareType);
        }
        File localFile = saveToSD(bmp);
        apiReport(0, "0", "", "build Image");
        return localFile;
    }

    /**
     * Saves the bitmap and uploads it with GetSharePicRequest. When the response has ret 0, the
     * returned imgUrl is downloaded into the cache on a background thread and that file is shared
     * to BBS, WX friend or WX timeline according to shareType. When ret is not 0, nothing is
     * shared and the server flag and msg are reported.
     */
    private void buildShareWxImage(final Bitmap bmp, final String title, final String desc, final ShareRet.ShareType shareType) {

        final File localFile = saveToSD(bmp);
        HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {
            @Override
            public void onResponse(Object response) {
                Logger.d(response.toString());
                final GetSharePicResponse picResponse = (GetSharePicResponse) response;
                if (picResponse.ret == 0) {
                    new AsyncTask() {

                        File imageFile;

                        @Override
                        protected Object doInBackground(Object[] params) {
                            try {
                                // The download is cached under the MD5 of the URL, so a URL seen
                                // before reuses the cached file without a new download.
                                imageFile = saveToSD(picResponse.imgUrl);
                                apiReport(0, "0", "", "requestWX_Download_Image");
                            } catch (IOException e) {
                                e.printStackTrace();
                                apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                            }
                            // 删除本地图片文件
                            localFile.deleteOnExit();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // A failed download leaves imageFile null, and in that case this path
                            // shares nothing.
                            if (imageFile != null && imageFile.exists()) {
                                if (shareType == ShareRet.ShareType.BBS) {
                                    // BBS shares go through ShareManagerBBS together with a fixed
                                    // community editor page address.
                                    managerBBS.shareToBBS(imageFile, title, desc, "http://qzs.qq.com/open/mobile/community/index.html#/edit?posttag=103&screenshot=1");
                                } else if (shareType == ShareRet.ShareType.WXFriend) {
                                    managerWX.shareToFriend(imageFile, title, desc);
                                } else if (shareType == ShareRet.ShareType.WXTimeLine) {
                                    managerWX.shareToTimeLine(imageFile, title, desc);
                                }
                            }
                        }
                    }.execute();
                    // Cleared as soon as the download task has been started, so the next share is
                    // not marked as a screenshot.
                    mIsFromScreenCapture = false;
                    apiReport(0, "0", "", "requestWX");
                } else {
                    Logger.w("share get bad response");
                    apiReport(-1, String.valueOf(picResponse.flag), picResponse.msg, "requestWX");
                }
                // 删除本地图片文件
                localFile.deleteOnExit();
            }
        };
        // The request takes the channel and the screenshot flag as they are when it is made.
        YSDKServer.getInstance().doRequest(new GetSharePicRequest(localFile, lastStartedShareRet.shareType, mIsFromScreenCapture, httpResponseHandler));
    }

    /**
     * Uses the same upload as the WX path, but QQ receives the server's imgUrl directly, with no
     * local download. On ret 0 it shares to friend or QZone and reports success twice, once before
     * and once after; otherwise it reports the server flag and msg.
     */
    private void buildShareQQImage(final Bitmap bmp, final String title, final String desc, final ShareRet.ShareType shareType) {
        final File localFile = saveToSD(bmp);
        HttpResponseHandler httpResponseHandler = new HttpResponseHandler() {
            @Override
            public void onResponse(Object response) {
                Logger.d(response.toString());
                final GetSharePicResponse picResponse = (GetSharePicResponse) response;
                if (picResponse.ret == 0) {
                    apiReport(0, "0", "", "request QQ success");
                    if (shareType == ShareRet.ShareType.QQFriend) {
                        managerQQ.shareToFriend(picResponse.imgUrl, title, desc);
                    } else if (shareType == ShareRet.ShareType.QZone) {
                        managerQQ.shareToQZone(picResponse.imgUrl, title, desc);
                    }
                    apiReport(0, "0", "", "requestQQ");
                } else {
                    Logger.w("share get bad response");
                    apiReport(-1, String.valueOf(picResponse.flag), picResponse.msg, "requestQQ");
                }
                // 删除本地图片文件
                localFile.deleteOnExit();
                // Unlike the WX path, the flag is cleared on both success and failure.
                mIsFromScreenCapture = false;
            }
        };
        YSDKServer.getInstance().doRequest(new GetSharePicRequest(localFile, lastStartedShareRet.shareType, mIsFromScreenCapture, httpResponseHandler));
    }

    /**
     * Chooses the URL share by the type already set on lastStartedShareRet; for any type that is
     * not a URL type it does nothing.
     */
    private void buildShareURL(final String thumbURL, final String url, final String title, final String desc) {
        ShareRet.ShareType shareType = lastStartedShareRet.shareType;
        if (shareType == ShareRet.ShareType.QQFriendURL
                || shareType == ShareRet.ShareType.QZoneURL) {
            buildShareQQUrl(thumbURL, url, title, desc, shareType);
        } else if (shareType == ShareRet.ShareType.WXFriendURL
                || shareType == ShareRet.ShareType.WXTimeLineURL) {
            buildShareWxUrl(thumbURL, url, title, desc, shareType);
        }
    }

    /**
     * A WX URL share needs the thumbnail as bytes. The thumbnail is downloaded fully into memory
     * in the background, and the share runs on the UI thread afterwards. If the download fails it
     * is reported, thumbBitmapBytes stays null and no share happens.
     */
    private void buildShareWxUrl(final String thumbURL, final String url, final String title, final String desc, final ShareRet.ShareType shareType) {
        new AsyncTask<Void, Void, File>() {
            // Written in doInBackground and read in onPostExecute, which AsyncTask runs after
            // doInBackground has finished. The task's own File result is always null.
            byte[] thumbBitmapBytes;

            @Override
            protected File doInBackground(Void... params) {
                try {
                    thumbBitmapBytes = urlToByteArray(thumbURL);
                    apiReport(0, "0", "", "requestWX_Download_Image");
                } catch (IOException e) {
                    e.printStackTrace();
                    apiReport(-1, "-1", "downloadImageError", "requestWX_Download_Image");
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                if (thumbBitmapBytes != null) {
                    if (shareType == ShareRet.ShareType.WXFriendURL) {
                        managerWX.shareURLToFriend(thumbBitmapBytes, url, title, desc);
                    } else if (shareType == ShareRet.ShareType.WXTimeLineURL) {
                        managerWX.shareURLToWXTimeline(thumbBitmapBytes, url, title, desc);
                    }
                }
            }
        }.execute();

    }

    /**
     * QQ takes the thumbnail URL as it is, so nothing is downloaded on this path.
     */
    private void buildShareQQUrl(String thumbURL, String url, String title, String desc, ShareRet.ShareType shareType) {
        if (shareType == ShareRet.ShareType.QQFriendURL) {
            managerQQ.shareURLToFriend(thumbURL, url, title, desc);
        } else if (shareType == ShareRet.ShareType.QZoneURL) {
            managerQQ.shareURLToQZone(thumbURL, url, title, desc);
        }
    }

    /**
     * Writes the bitmap as a PNG into the app cache dir under the name game plus a yyyyMMddHHmmss
     * timestamp plus .png. Two saves in the same second get the same name, and the later one
     * overwrites the earlier. Errors are only printed, so the returned File may be empty or may
     * not exist.
     */
    public File saveToSD(Bitmap bitmap) {
        long dataTake = System.currentTimeMillis();
        String fileName = String.format("game%s.png",
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(dataTake)));
        File cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();//缓存

        File file = new File(cacheDir.toString(), fileName);
        // A failure here is only printed; the FileOutputStream below creates the file anyway if it
        // can.
        if (!file.exists()) {

            try {

                file.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when compressing or flushing fails.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * Downloads url into the cache dir under its MD5 hash. If that file already exists it is
     * returned with no network access. IO failures are passed to the caller after the temporary
     * file has been removed.
     */
    private File saveToSD(String url) throws IOException {
        String name = MD5.toMD5(url);
        File cacheDir = YSDKSystem.getInstance().getApplicationContext().getCacheDir();// 缓存
        File localFile = new File(cacheDir.toString(), name);
        if (!localFile.exists()) {
            // Downloaded under a temporary name that becomes the cache name only when complete.
            File part = new File(cacheDir.toString(), name + ".tmp");
            // Because the download goes to name plus .tmp, an interrupted download never takes the
            // final name that the exists() check above relies on.
            part.createNewFile();
            InputStream in = null;
            OutputStream os = null;
            try {
                in = new URL(url).openConnection().getInputStream();
                byte[] buffer = new byte[1024];
                os = new FileOutputStream(part);
                int actual = 0;
                // Copies the data in chunks of up to 1024 bytes until read returns -1 at the end
                // of the stream.
                while ((actual = in.read(buffer)) != -1) {
                    os.write(buffer, 0, actual);
                }
                // Closed here, before the rename, so the file is fully written when it gets its
                // final name.
                os.close();
                // A failed rename is treated as an IO failure, so the catch below deletes the
                // temporary file.
                if (!part.renameTo(localFile)) {
                    throw new IOException("can't rename " + part);
                }
            } catch (IOException e) {
                // 下载失败时删除不完整的缓存文件，下次分享重新下载
                part.delete();
                // Rethrown so that the caller reports the download error.
                throw e;
            } finally {
                Closer.closeStream(os);
                Closer.closeStream(in);
            }
        }
        return localFile;
    }

    /**
     * Reads the whole response into memory; only buildShareWxUrl calls it. The stream is opened
     * before the try, so a connection failure throws before there is anything to close.
     */
    private byte[] urlToByteArray(String strUrl) throws IOException {
        InputStream in = new URL(strUrl).openConnection().getInputStream();
        try {
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int actual = 0;
            while ((actual = in.read(buffer)) != -1) {
                baos.write(buffer, 0, actual);
            }
            byte[] result = baos.toByteArray();
            baos.close();
            return result;
        } finally {
            Closer.closeStream(in);
        }
    }

    /**
     * Cleans extInfo for reports. Null or empty gives "". Trimmed text longer than 20 characters
     * is cut to its first 19. The result is kept only if it consists entirely of [A-Za-z0-9_]. For
     * example, "  lvl_5  " becomes "lvl_5", while "lvl 5" becomes "".
     */
    private String checkExtInfo(String extInfo) {
        if (TextUtils.isEmpty(extInfo)) {
            return "";
        }
        String trimmed = extInfo.trim();
        if (trimmed.length() > 20) {
            trimmed = trimmed.substring(0, 19);
        }
        if (trimmed.matches("\\w+")) {
            return trimmed;
        } else {
            return "";
        }
    }

    @Override
    public void share(Bitmap bmp, String title, String desc, String extInfo) {
        // A direct share is never a screenshot share, so the flag is reset before the panel and
        // the record use it.
        mIsFromScreenCapture = false;
        innerShare(bmp, title, desc, mIsFromScreenCapture, checkExtInfo(extInfo));

    }

    /**
     * Reports that the panel opened, then shows the panel with the bitmap. A new listener is
     * registered on each call, and each button calls the matching shareTo* method with the bitmap,
     * title, desc and extInfo captured here.
     */
    public void innerShare(final Bitmap bmp, final String title, final String desc, final boolean isScreenCap, final String extInfo) {
        Logger.d(TAG, "show share panel");
        HashMap<String, String> mapIconReportData = new HashMap<String, String>();
        mapIconReportData.put("isScreenCap",String.valueOf(isScreenCap));
        mapIconReportData.put("extInfo",extInfo);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_PANEL_OPEN",0,"open",mapIconReportData);

        if (mSharePanelView == null) {
            // Built with the plugin context rather than the application context used elsewhere in
            // this class.
            mSharePanelView = new SharePanelView(YSDKSystem.getInstance().getPluginContext());
        }
        mSharePanelView.setIsScreenCap(isScreenCap);
        mSharePanelView.setScreenCap(bmp);
        mSharePanelView.regShareClickListener(new SharePanelView.OnShareClickListener() {
            @Override
            public void onShareBBS() {
                shareToBBS(bmp, title, desc, extInfo);
            }

            @Override
            public void onShareWX() {
                shareToWXFriend(bmp, title, desc, extInfo);
            }

            @Override
            public void onShareWX_Timeline() {
                shareToWXTimeline(bmp, title, desc, extInfo);
            }

            @Override
            public void onShareQQ() {
                shareToQQFriend(bmp, title, desc, extInfo);
            }

            @Override
            public void onShareQZone() {
                shareToQZone(bmp, title, desc, extInfo);
            }
        });
        mSharePanelView.showSharePanel();
    }

    /**
     * Reports the share button click from the fields of lastStartedShareRet, so it has to run
     * after that record has been set.
     */
    private void shareReport(){
        HashMap<String, String> mapIconReportData = new HashMap<String, String>();
        mapIconReportData.put("shareChannel",lastStartedShareRet.shareType.name());
        mapIconReportData.put("isScreenCap",String.valueOf(lastStartedShareRet.isFromCap));
        mapIconReportData.put("extInfo",lastStartedShareRet.extInfo);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_CLICK",0,"click",mapIconReportData);
    }

    // 分享API请求阶段性上报
    protected void apiReport(int ret, String flag, String msg, String funcName) {
        HashMap<String, String> mapIconReportData = new HashMap<String, String>();
        mapIconReportData.put("shareChannel",lastStartedShareRet.shareType.name());
        mapIconReportData.put("isScreenCap",String.valueOf(lastStartedShareRet.isFromCap));
        mapIconReportData.put("extInfo",lastStartedShareRet.extInfo);
        mapIconReportData.put("errCode",flag);
        mapIconReportData.put("errMsg",msg);
        IconModuleStat.reportIconBasicEvent("YSDK_Icon_SHARE_API",ret,funcName,mapIconReportData);
    }

    @Override
    public void shareToBBS(final Bitmap bmp, final String title, final String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.BBS;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        // BBS is not a QQ type, so buildShareImageInner sends it down the WX image path.
        buildShareImage(bmp, title, desc, strExtInfo);
        shareReport();
    }

    // QQ分享代码封装
    @Override
    public void shareToQQFriend(final Bitmap bmp, final String title, final String desc, String extInfo) {

        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QQFriend;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        buildShareImage(bmp, title, desc, extInfo);
        shareReport();
    }

    @Override
    public void shareURLToQQFriend(final String thumbURL, final String url, final String title, final String desc, String extInfo) {

        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = extInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QQFriendURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = url;
        buildShareURL(thumbURL, url, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
    }

    // QZone分享代码封装
    @Override
    public void shareToQZone(final Bitmap bmp, final String title, final String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QZone;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;
        shareReport();
        buildShareImage(bmp, title, desc, strExtInfo);
    }

    @Override
    public void shareURLToQZone(final String thumbURL, final String url, final String title, final String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.QZoneURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = url;
        buildShareURL(thumbURL, url, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");
    }

    // 微信好友分享代码封装
    @Override
    public void shareToWXFriend(final Bitmap bmp, final String title,
                                final String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXFriend;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;

        buildShareImage(bmp, title, desc, strExtInfo);
        shareReport();
    }

    @Override
    public void shareURLToWXFriend(String thumbURL, String url, String title, String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXFriendURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = url;

        buildShareURL(thumbURL, url, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");

    }

    @Override
    public void shareToWXTimeline(final Bitmap bmp, final String title,
                                  final String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXTimeLine;
        lastStartedShareRet.isFromCap = mIsFromScreenCapture;

        buildShareImage(bmp, title, desc, strExtInfo);
        shareReport();

    }


    @Override
    public void shareURLToWXTimeline(String thumbURL, String url, String title, String desc, String extInfo) {
        String strExtInfo = checkExtInfo(extInfo);
        lastStartedShareRet = new ShareRet();
        lastStartedShareRet.extInfo = strExtInfo;
        lastStartedShareRet.shareType = ShareRet.ShareType.WXTimeLineURL;
        lastStartedShareRet.isFromCap = false;
        lastStartedShareRet.url = url;

        buildShareURL(thumbURL, url, title, desc);
        ShareModuleStat.reportH5URLshareStart(0, url, lastStartedShareRet.shareType, "0", "");

    }




    /**
     * QQ分享回调类
     */
    class QQShareCallBack implements IUiListener {

        /**
         * Results reach this listener from ShareManagerQQ and from Tencent.onActivityResultData.
         * Only onComplete checks that a share has been started.
         */
        @Override
        public void onComplete(Object response) {
            Logger.d(TAG, "QQ\u5206\u4eab\u56de\u8c03OK ");
            if (lastStartedShareRet != null) {
                lastStartedShareRet.retCode = ShareRet.SUCCESS;
                lastStartedShareRet.retMsg = "分享成功";
                if (mShareCallBackWrapper != null)
                    mShareCallBackWrapper.onSuccess(lastStartedShareRet);
            }
        }

        @Override
        public void onError(UiError error) {
            Logger.d(TAG, "QQ\u5206\u4eab\u56de\u8c03Err");
            lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // The message combines the QQ error message, code and detail for the game callback.
            lastStartedShareRet.retMsg = "QQErrMsg:" + error.errorMessage + "QQErrCode:" + error.errorCode + "QQErrCode:" + error.errorDetail;
            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onError(lastStartedShareRet);
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "QQ\u5206\u4eab\u56de\u8c03Cancel");
            lastStartedShareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            lastStartedShareRet.retMsg = "用户取消";
            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
        }

        /**
         * Warnings are only logged; no result is sent to the game.
         */
        @Override
        public void onWarning(int code) {
            Logger.d(TAG, "QQLoginCallback onWarning " + code);
        }
    }

    /**
     * Given to ShareManagerBBS in initShare. Each method writes a BBS result code and message into
     * lastStartedShareRet and passes it on through the wrapper.
     */
    public class BBSShareCallBack {


        public void onSuccess() {
            lastStartedShareRet.retCode = ShareRet.SUCCESS;
            lastStartedShareRet.retMsg = "分享成功";
            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onSuccess(lastStartedShareRet);
        }


        public void onFail(String errCode, String errMsg) {
            lastStartedShareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
            // The text labels errCode as QQErrCode even though this is a BBS failure.
            lastStartedShareRet.retMsg = "BBSErrMsg:" + errMsg + " QQErrCode:" + errCode;
            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onError(lastStartedShareRet);
        }


        public void onCancel() {
            lastStartedShareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            lastStartedShareRet.retMsg = "用户取消";
            if (mShareCallBackWrapper != null)
                mShareCallBackWrapper.onCancel(lastStartedShareRet);
        }
    }

}
