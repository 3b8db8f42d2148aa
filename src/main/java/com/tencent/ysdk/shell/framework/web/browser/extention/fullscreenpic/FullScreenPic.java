package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;

import java.util.ArrayList;

public class FullScreenPic {

    public static String TAG = "FullScreenPic";

    /**
     * Only one instance is ever created; each call hands it the Activity given, so pictures show
     * over the caller's Activity and a finished one is let go.
     */
    private static volatile FullScreenPic instance = null;
    private Activity mActivity;
    private FullScreenPicView mView;
    private FullScreenPicPresenter mPresenter;

    private FullScreenPic(Activity activity) {
        mActivity = activity;
    }

    public synchronized static FullScreenPic getInstance(Activity activity) {
        if (instance == null) {
            instance = new FullScreenPic(activity);
        }
        instance.mActivity = activity;
        return instance;
    }

    /**
     * Each call builds a fresh view and presenter, so the overlay attaches to the Activity of the
     * latest getInstance call.
     */
    public void showPic(final ArrayList<String> picUrls, final int index) {
        mView = new FullScreenPicView(mActivity);
        mPresenter = new FullScreenPicPresenter();
        mView.setPresenter(mPresenter);
        mView.showPic(picUrls, index);
    }
}
