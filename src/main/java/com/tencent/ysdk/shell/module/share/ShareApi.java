/*
 * Public entry for sharing: a lazily created singleton forwards each call, with the same name and
 * arguments, to the share module that ModuleManager finds. The module is looked up on first use
 * and cached once found. Until a module is found, each call logs a notice naming the method and
 * does nothing, and checkWXCallBack answers false. Callers only fetch the instance with
 * getInstance; no set-up call is needed first.
 */
package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.shell.libware.util.CommonUtils;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * 分享相关接口，调用转发给延迟加载的分享模块实现。
 */
public class ShareApi {
    private static final String TAG = "YSDK.ShareApi";
    /**
     * volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile ShareApi instance;
    /**
     * The cached share module; it stays null until a lookup finds a module that implements
     * ShareInterface.
     */
    private ShareInterface shareInterfaceImp = null;

    private ShareApi() {
    }

    public static ShareApi getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ShareApi.class) {
                if (instance == null) {
                    instance = new ShareApi();
                }
            }
        }
        return instance;
    }

    public void share(Bitmap bmp, String title, String desc, String extInfo) {
        // The method name is passed only so that the failure log can say which call was dropped;
        // every forwarding method below follows this pattern.
        ShareInterface share = getOrLoadShareInnerInterface("share");
        if (share != null) {
            share.share(bmp, title, desc, extInfo);
        }
    }

    public void shareToWXFriend(Bitmap bmp, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareToWXFriend");
        if (share != null) {
            share.shareToWXFriend(bmp, title, desc, extInfo);
        }
    }

    public void shareToWXTimeline(Bitmap bmp, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareToWXTimeline");
        if (share != null) {
            share.shareToWXTimeline(bmp, title, desc, extInfo);
        }
    }

    public void shareToQQFriend(Bitmap bmp, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareToQQFriend");
        if (share != null) {
            share.shareToQQFriend(bmp, title, desc, extInfo);
        }
    }

    public void shareToQZone(Bitmap bmp, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareToQZone");
        if (share != null) {
            share.shareToQZone(bmp, title, desc, extInfo);
        }
    }

    public void shareToBBS(Bitmap bmp, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareToBBS");
        if (share != null) {
            share.shareToBBS(bmp, title, desc, extInfo);
        }
    }

    public void shareURLToWXFriend(String thumbURL, String url, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareURLToWXFriend");
        if (share != null) {
            share.shareURLToWXFriend(thumbURL, url, title, desc, extInfo);
        }
    }

    public void shareURLToWXTimeline(String thumbURL, String url, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareURLToWXTimeline");
        if (share != null) {
            share.shareURLToWXTimeline(thumbURL, url, title, desc, extInfo);
        }
    }

    public void shareURLToQQFriend(String thumbURL, String url, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareURLToQQFriend");
        if (share != null) {
            share.shareURLToQQFriend(thumbURL, url, title, desc, extInfo);
        }
    }

    public void shareURLToQZone(String thumbURL, String url, String title, String desc, String extInfo) {
        ShareInterface share = getOrLoadShareInnerInterface("shareURLToQZone");
        if (share != null) {
            share.shareURLToQZone(thumbURL, url, title, desc, extInfo);
        }
    }

    /**
     * When no module is available the capturer is dropped, not queued, so it must be registered
     * again once the module exists.
     */
    public void setScreenCapturer(IScreenImageCapturer capturer) {
        ShareInterface share = getOrLoadShareInnerInterface("setScreenCapturer");
        if (share != null) {
            share.setScreenCapturer(capturer);
        }
    }

    public void captureScreen() {
        ShareInterface share = getOrLoadShareInnerInterface("captureScreen");
        if (share != null) {
            share.captureScreen();
        }
    }

    public void regShareCallBack(ShareCallBack shareCallBack) {
        // A callback registered while no module is available is lost, with only a log line to show
        // it.
        ShareInterface share = getOrLoadShareInnerInterface("regShareCallBack");
        if (share != null) {
            share.regShareCallBack(shareCallBack);
        }
    }

    /** For the SDK's intent handling: true when the intent was a WeChat share answer. */
    public boolean checkWXCallBack(Intent data) {
        ShareInterface share = getOrLoadShareInnerInterface("checkWXCallBack");
        // Short-circuits to false when no module is available, so the intent is treated as not
        // being a WeChat share answer.
        return share != null && share.checkWXCallBack(data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareInterface share = getOrLoadShareInnerInterface("onActivityResult");
        if (share != null) {
            // Forwards the Activity result unchanged; with no module the result is discarded.
            share.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Only a module that was found is kept; a failed lookup logs and is retried next call. */
    private ShareInterface getOrLoadShareInnerInterface(String funcName) {
        // A null cache triggers a fresh lookup on every call, so a module that appears later is
        // picked up.
        if (shareInterfaceImp == null) {
            Module module = ModuleManager.getInstance().getModuleByName(ModuleManager.YSDK_MODULE_NAME_SHARE);
            // instanceof is also false for null, so a missing module and a module of the wrong
            // type both take the logging branch.
            if (module instanceof ShareInterface) {
                shareInterfaceImp = (ShareInterface) module;
            } else {
                Logger.e(TAG, CommonUtils.getCommonNotifyMsg(funcName));
            }
        }
        return shareInterfaceImp;
    }
}
