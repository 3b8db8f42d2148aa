package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * What the share module offers: the panel, one channel at a time, links, screenshots and the
 * results coming back from WeChat and QQ.
 */
public interface ShareInterface {
    /**
     * The bitmap variants share a picture; the URL variants share a link with thumbURL as its
     * preview.
     */
    void share(Bitmap bmp, String title, String desc, String extInfo);

    void shareToWXFriend(Bitmap bmp, String title, String desc, String extInfo);

    void shareToWXTimeline(Bitmap bmp, String title, String desc, String extInfo);

    void shareToQQFriend(Bitmap bmp, String title, String desc, String extInfo);

    void shareToQZone(Bitmap bmp, String title, String desc, String extInfo);

    /**
     * The board's result comes from the browser closing, not from an app answer.
     */
    void shareToBBS(Bitmap bmp, String title, String desc, String extInfo);

    void shareURLToWXFriend(String thumbURL, String url, String title, String desc, String extInfo);

    void shareURLToWXTimeline(String thumbURL, String url, String title, String desc, String extInfo);

    void shareURLToQQFriend(String thumbURL, String url, String title, String desc, String extInfo);

    void shareURLToQZone(String thumbURL, String url, String title, String desc, String extInfo);

    void setScreenCapturer(IScreenImageCapturer capturer);

    void captureScreen();

    /**
     * Receives the result of every channel's share.
     */
    void regShareCallBack(ShareCallBack shareCallBack);

    /** True when the intent was the answer to a WeChat share. */
    boolean checkWXCallBack(Intent data);

    /** The QQ app's answer to a share. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
