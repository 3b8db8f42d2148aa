package com.tencent.ysdk.shell.module.share.impl;

import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.ysdk.shell.framework.YSDKSystem;

/**
 * Hands shares to the QQ app from the game's Activity; the app answers through the Activity's
 * onActivityResult, which reaches the listener through ShareModule.onActivityResult.
 */
public class ShareManagerQQ {
    private Tencent mTencent;
    private IUiListener mListener;

    public ShareManagerQQ(Tencent tencent, IUiListener listener) {
        mTencent = tencent;
        mListener = listener;
    }

    public void shareToFriend(String imageUrl, String title, String desc) {
        // The Activity is fetched on every call, so the share starts from whichever Activity is
        // current.
        mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), params(imageUrl, null, title, desc), mListener);
    }

    public void shareToQZone(String imageUrl, String title, String desc) {
        mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), params(imageUrl, null, title, desc), mListener);
    }

    public void shareURLToFriend(String thumbURL, String url, String title, String desc) {
        mTencent.shareToQQ(YSDKSystem.getInstance().getActivity(), params(thumbURL, url, title, desc), mListener);
    }

    public void shareURLToQZone(String thumbURL, String url, String title, String desc) {
        mTencent.shareToQzone(YSDKSystem.getInstance().getActivity(), params(thumbURL, url, title, desc), mListener);
    }

    /** A link share carries a target URL; an image share has none. */
    private static Bundle params(String imageUrl, String targetUrl, String title, String desc) {
        Bundle params = new Bundle();
        params.putString(Tencent.SHARE_IMAGE_URL, imageUrl);
        // Null for an image share; Bundle accepts a null value and the key is still present.
        params.putString(Tencent.SHARE_TARGET_URL, targetUrl);
        params.putString(Tencent.SHARE_TITLE, title);
        params.putString(Tencent.SHARE_SUMMARY, desc);
        return params;
    }
}
