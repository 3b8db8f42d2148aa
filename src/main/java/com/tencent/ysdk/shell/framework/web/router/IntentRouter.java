/*
 * Routes a link string either to an external app or to an in-process web browser. Every commonJump
 * overload ends in the six-argument form, which parses the string as a Uri and dispatches on its
 * scheme. A "tmast" link goes to tmastJump, which starts whatever activity resolves the link and
 * otherwise shows a toast and opens a fixed download page. A link whose scheme contains "http"
 * opens a YSDKWebBrowser sized from orientation-specific query parameters, falling back to
 * extraData entries. Exceptions are caught and printed, so callers get no failure signal.
 */
package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.HashMap;
import java.util.List;

/**
 *
 * H5跳转帮助类
 */
public class IntentRouter {
    /**
     * 唤起应用宝
     */
    public static void tmastJump(Context context, String jumpString) {
        // The intent is resolved before it is started so the no-handler case can show a download
        // page instead of throwing from startActivity. NEW_TASK lets startActivity work when
        // context is not an Activity.
        Uri uri = Uri.parse(jumpString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean isOK = true;
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
            // An empty list means no installed activity accepts this uri.
            if (apps.isEmpty()) {
                isOK = false;
            }
            if (isOK) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "请下载应用宝后重试", Toast.LENGTH_LONG).show();
                // The fallback intent also carries NEW_TASK. If this startActivity throws, the
                // catch below absorbs it and nothing opens.
                Intent downloadPageIntent = new Intent();
                downloadPageIntent.setAction(Intent.ACTION_VIEW);
                downloadPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri downloadPageUri = Uri.parse("http://app.qq.com/#id=detail&appid=1101070898");
                downloadPageIntent.setData(downloadPageUri);
                context.startActivity(downloadPageIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shorthand for a jump with no headers, no extra data and no listener.
     */
    public static void commonJump(Context context, String jumpString, int browserType) {
        commonJump(context, jumpString, null, browserType);
    }

    /**
     * Shorthand that adds headers but passes no extra data and no listener.
     */
    public static void commonJump(Context context, String jumpString, HashMap<String, String> headers, int browserType) {
        commonJump(context, jumpString, headers, browserType, null);
    }

    /**
     * Shorthand that passes no state listener.
     */
    public static void commonJump(Context context,
                                  String jumpString,
                                  HashMap<String, String> headers,
                                  int browserType,
                                  HashMap<String, String> extraData) {
        commonJump(context, jumpString, headers, browserType, extraData, null);
    }

    /**
     * Any other scheme, such as "file", falls through both branches and does nothing.
     */
    public static void commonJump(Context context,
                                  String jumpString,
                                  HashMap<String, String> headers,
                                  int browserType,
                                  HashMap<String, String> extraData,
                                  YSDKWebBrowser.OnBrowserStateChangeListener listener) {
        try {
            Uri uri = Uri.parse(jumpString);
            // A string with no scheme leaves scheme null. The exception that follows is caught
            // below, so nothing opens.
            String scheme = uri.getScheme();
            if (scheme.equals("tmast")) {
                tmastJump(context, jumpString);
            } else if (scheme.contains("http")) {
                // If either dimension from the uri is 0, both are replaced by the extraData pair.
                // Example in portrait: "?portrait_width=720&portrait_height=1280" gives
                // {720,1280}, while "?portrait_width=720" alone gives {720,0} and triggers the
                // fallback.
                int[] widthAndHeightFromUri = getWidthAndHeightFromUri(context, uri);
                if (widthAndHeightFromUri[0] == 0 || widthAndHeightFromUri[1] == 0) {
                    widthAndHeightFromUri = getWidthAndHeightFromExtraData(context, extraData);
                }
                // The browser is built on the plugin context from YSDKSystem, not on the passed
                // context. The passed context only decides orientation for the size lookups.
                YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(
                        browserType,
                        YSDKSystem.getInstance().getPluginContext(),
                        widthAndHeightFromUri[0],
                        widthAndHeightFromUri[1]);
                browser.loadURL(jumpString, headers, extraData);
                // The listener is registered after loadURL has been called.
                if (listener != null) {
                    browser.regOnBrowserStateChangeListener(listener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {width, height}, with 0 for any value that is missing or empty. A non-numeric value
     * throws inside the try. If width has already been parsed when height fails, width is kept and
     * height stays 0, which still sends the caller to the extraData fallback.
     */
    private static int[] getWidthAndHeightFromUri(Context context, Uri uri) {
        int width = 0;
        int height = 0;
        // Portrait is the default if reading the configuration throws.
        int orientation = Configuration.ORIENTATION_PORTRAIT;
        try {
            orientation = context.getResources().getConfiguration().orientation;
            String sw = null;
            String sh = null;
            // Any orientation other than portrait, including undefined, reads the landscape keys.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                sw = uri.getQueryParameter("portrait_width");
                sh = uri.getQueryParameter("portrait_height");
            } else {
                sw = uri.getQueryParameter("landscape_width");
                sh = uri.getQueryParameter("landscape_height");
            }
            if (!TextUtils.isEmpty(sw)) {
                width = Integer.parseInt(sw);
            }
            if (!TextUtils.isEmpty(sh)) {
                height = Integer.parseInt(sh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new int[]{width, height};
    }

    /**
     * Uses DeviceUtils.getOrientation rather than the resource configuration. There is no try
     * here, so a non-numeric value throws NumberFormatException up to commonJump's catch, and no
     * browser is opened.
     */
    private static int[] getWidthAndHeightFromExtraData(Context context, HashMap<String, String> extraData) {
        String sw = "";
        String sh = "";
        int width = 0;
        int height = 0;
        if (extraData != null) {
            if (DeviceUtils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                // A pair is read only when both of its keys are present. With only one key, both
                // sizes stay 0.
                if (extraData.containsKey("webview_portrait_width") && extraData.containsKey("webview_portrait_height")) {
                    sw = extraData.get("webview_portrait_width");
                    sh = extraData.get("webview_portrait_height");
                }

            } else {
                if (extraData.containsKey("webview_landscape_width") && extraData.containsKey("webview_landscape_height")) {
                    sw = extraData.get("webview_landscape_width");
                    sh = extraData.get("webview_landscape_height");
                }
            }

            if (!TextUtils.isEmpty(sw)) {
                width = Integer.parseInt(sw);
            }
            if (!TextUtils.isEmpty(sh)) {
                height = Integer.parseInt(sh);
            }
        }
        // A null extraData gives {0,0}, which is passed to getInstance as is.
        return new int[]{width, height};
    }
}
