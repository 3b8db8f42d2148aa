/*
 * Posts to the community board by opening its editor URL in the SDK browser. Title, text and the
 * image's file URI go along as extra data. A listener turns the browser's close into success or
 * cancel.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.net.Uri;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;

import java.io.File;
import java.util.HashMap;

/**
 * Opens the community board's post editor in the SDK browser with the picture, title and text. A
 * board closed after its editor loaded counts as shared; closed before that, as cancelled.
 */
public class ShareManagerBBS {
    private static final int BROWSER_TYPE = 1;

    private ShareModule.BBSShareCallBack mCallBack;

    public ShareManagerBBS(ShareModule.BBSShareCallBack callBack) {
        mCallBack = callBack;
    }

    public void shareToBBS(File image, String title, String desc, String boardUrl) {
        HashMap<String, String> extraData = new HashMap<String, String>();
        extraData.put("title", title);
        extraData.put("desc", desc);
        extraData.put("image", Uri.fromFile(image).toString());
        IntentRouter.commonJump(YSDKSystem.getInstance().getActivity(), boardUrl, null, BROWSER_TYPE, extraData,
                new YSDKWebBrowser.OnBrowserStateChangeListener() {
                    // Each call creates its own listener, so this flag tracks only this browser
                    // session. Any finished page load, not only the editor's, sets it.
                    private boolean loaded = false;

                    @Override
                    public void onPageStart() {
                    }

                    @Override
                    public void onPageFinish() {
                        loaded = true;
                    }

                    @Override
                    public void onClose() {
                        if (loaded) {
                            mCallBack.onSuccess();
                        } else {
                            mCallBack.onCancel();
                        }
                    }
                });
    }
}
