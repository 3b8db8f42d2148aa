// Stands in for the QQ connect SDK's entry object: sign-in goes to the QQ app with
// startActivityForResult, and the app's answer comes back through the game's onActivityResult.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

public class Tencent {
    /** The request code of a sign-in; 10103 and 10104 are the share requests. */
    public static final int REQUEST_LOGIN = 10101;
    public static final int REQUEST_SHARE_QQ = 10103;
    public static final int REQUEST_SHARE_QZONE = 10104;
    /** The keys of a share's parameters; a link share has a target URL. */
    public static final String SHARE_IMAGE_URL = "imageUrl";
    public static final String SHARE_TARGET_URL = "targetUrl";
    public static final String SHARE_TITLE = "title";
    public static final String SHARE_SUMMARY = "summary";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Starts the QQ app's sign-in; an error at once when the QQ app is not installed. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // The real SDK can fall back to a web sign-in page when QQ is not installed, while this
        // stub reports an error at once.
        if (!QQApp.isInstalled()) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        Intent intent = new Intent(QQApp.ACTION_LOGIN);
        intent.putExtra(QQApp.EXTRA_APP_ID, appId).putExtra(QQApp.EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_SHARE_QQ);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_SHARE_QZONE);
    }

    /** Starts the QQ app's share page; an error at once when the QQ app is not installed. */
    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        if (!QQApp.isInstalled()) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(QQApp.ACTION_SHARE);
        intent.putExtras(params).putExtra(QQApp.EXTRA_APP_ID, appId);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Hands a QQ app answer to listener; false when the request code is not one of QQ's. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null || (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_QQ && requestCode != REQUEST_SHARE_QZONE)) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(QQApp.EXTRA_ERROR)) {
            listener.onError(new UiError(-2, data.getStringExtra(QQApp.EXTRA_ERROR), null));
        } else {
            try {
                listener.onComplete(new JSONObject(data.getStringExtra(QQApp.EXTRA_RESULT)));
            } catch (Exception e) {
                listener.onError(new UiError(-3, "bad answer from QQ", String.valueOf(e)));
            }
        }
        return true;
    }
}
