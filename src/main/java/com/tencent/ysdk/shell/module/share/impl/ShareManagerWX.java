/*
 * Builds WeChat share requests. Image shares point WeChat at the image file, and link shares carry
 * a web page URL. Both attach a small square JPEG thumbnail when the source decodes. Each request
 * targets the friend chat or the timeline scene and gets a transaction id made of the share prefix
 * plus the current time. A refused send is reported to the module as error -3.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Hands shares to the WeChat app. The transaction starts with ShareModule.WX_SHARE_PREFIX, so the
 * app's answer is recognised by ShareModule.checkWXCallBack; a share the app refuses is an error.
 */
public class ShareManagerWX {
    /**
     * Width and height of the preview in pixels; the source is stretched to a square, not cropped.
     */
    private static final int THUMB_SIZE = 150;

    private IWXAPI mWXAPI;
    private ShareModule mModule;

    public ShareManagerWX(IWXAPI api, ShareModule module) {
        mWXAPI = api;
        mModule = module;
    }

    public void shareToFriend(File image, String title, String desc) {
        shareImage(image, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToTimeLine(File image, String title, String desc) {
        shareImage(image, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    public void shareURLToFriend(byte[] thumb, String url, String title, String desc) {
        shareURL(thumb, url, title, desc, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareURLToWXTimeline(byte[] thumb, String url, String title, String desc) {
        shareURL(thumb, url, title, desc, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void shareImage(File image, String title, String desc, int scene) {
        WXImageObject imageObject = new WXImageObject();
        imageObject.imagePath = image.getAbsolutePath();
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The whole file is decoded just to make the thumbnail. A file that fails to decode leaves
        // thumbData unset, and the share still goes out.
        Bitmap bmp = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bmp != null) {
            msg.thumbData = toThumb(bmp);
        }
        send(msg, title, desc, scene);
    }

    private void shareURL(byte[] thumb, String url, String title, String desc, int scene) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpageObject;
        // The caller's thumbnail bytes are decoded and encoded again, so any format BitmapFactory
        // can read becomes the same small JPEG.
        Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        if (bmp != null) {
            msg.thumbData = toThumb(bmp);
        }
        send(msg, title, desc, scene);
    }

    private void send(WXMediaMessage msg, String title, String desc, int scene) {
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix followed by the millisecond clock. The prefix lets
        // ShareModule.checkWXCallBack recognise share answers, and the time separates one share's
        // id from the next.
        req.transaction = ShareModule.WX_SHARE_PREFIX + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = mWXAPI.sendReq(req);
        Logger.d(ShareModule.TAG, "WX share " + req.transaction + " sent: " + sent);
        // refused (no WeChat, or not signed in): the game hears an error, as WeChat's "send failed"
        if (!sent) {
            mModule.handleShareResultByErrorCode(-3);
        }
    }

    /** WeChat shows a small square preview of the shared picture. */
    private static byte[] toThumb(Bitmap bmp) {
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Uses JPEG quality 85 on the 0 to 100 scale; the resulting bytes become thumbData.
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
