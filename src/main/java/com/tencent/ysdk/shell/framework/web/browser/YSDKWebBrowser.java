/*
 * A FrameLayout that builds its UI in code: a close bar above a WebView, with a full-size
 * tap-to-retry error view stacked on top. The manager creates it and calls show to add it as an
 * application panel window. The close bar, Back on an empty history and closeFromOuter all end in
 * close, which removes the window and destroys the WebView, so an instance is used only once.
 * WebViewClient callbacks feed the registered listener, and the page bridge parses a URL list and
 * opens the picture viewer on the UI thread.
 */
package com.tencent.ysdk.shell.framework.web.browser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic.FullScreenPic;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's browser: a WebView with a close bar, shown as a window over the game's Activity. Back goes back in
 * the page history, then closes. Pages call window.YSDKBrowser.showPic(jsonUrls, index) for the
 * picture viewer.
 */
public class YSDKWebBrowser extends FrameLayout {
    private static final String TAG = "YSDK_BROWSER";

    /** FLOAT_MENU: beside the float menu, at the bottom of the screen; DEFAULT: centred. */
    public enum BrowserScene {
        DEFAULT,
        FLOAT_MENU
    }

    public interface OnBrowserStateChangeListener {
        void onPageStart();

        void onPageFinish();

        void onClose();
    }

    private final WebView mWebView;
    private final TextView mErrorView;
    private OnBrowserStateChangeListener mListener;
    private BrowserScene mScene = BrowserScene.DEFAULT;
    /**
     * Kept from the first show so that later resizes, scene changes and close all go through the
     * manager the view was added with.
     */
    private WindowManager mWindowManager;

    YSDKWebBrowser(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView closeBar = new TextView(context);
        closeBar.setText("关闭");
        closeBar.setGravity(Gravity.END);
        closeBar.setPadding(24, 16, 24, 16);
        closeBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        column.addView(closeBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWebView = new WebView(context);
        // JavaScript must be on for pages to call the YSDKBrowser bridge added next.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new BrowserClient());
        // Pages loaded in this WebView see it as window.YSDKBrowser; only JsBridge methods marked
        // @JavascriptInterface can be called.
        mWebView.addJavascriptInterface(new JsBridge(), "YSDKBrowser");
        // Height 0 with weight 1 gives the WebView all the height the close bar leaves.
        column.addView(mWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mErrorView = new TextView(context);
        mErrorView.setText("页面加载失败，点击重试");
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setBackgroundColor(Color.LTGRAY);
        mErrorView.setVisibility(GONE);
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorPage(false);
                mWebView.reload();
            }
        });
        // Added after the column, so it lies on top and hides the page while visible; it starts
        // GONE.
        addView(mErrorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Lets the requestFocus in show take hold, so the Back key reaches dispatchKeyEvent.
        setFocusableInTouchMode(true);
    }

    /**
     * Adds the browser as a window of the game's Activity, above the float menu and its
     * tap-outside layer, or resizes it when already shown.
     */
    void show(WindowManager windowManager, int width, int height) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.format = PixelFormat.TRANSLUCENT;
        params.width = width;
        params.height = height;
        params.gravity = gravity();
        // No parent means it is not in a window yet, so it is added; otherwise only size and
        // gravity change. The manager never shows a closed browser again because it replaces any
        // browser without a parent.
        if (getParent() == null) {
            mWindowManager = windowManager;
            windowManager.addView(this, params);
        } else {
            // Goes through mWindowManager, the manager that added the view, not the one passed in.
            mWindowManager.updateViewLayout(this, params);
        }
        requestFocus();
    }

    /**
     * FLOAT_MENU pins the window to the bottom edge, centred across; DEFAULT centres it both ways.
     */
    private int gravity() {
        return mScene == BrowserScene.FLOAT_MENU ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
    }

    public void setScene(BrowserScene scene) {
        mScene = scene;
        // Before show the scene is only stored and the next show applies it; the instanceof check
        // skips params that aren't a window's.
        if (getParent() != null && getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
            params.gravity = gravity();
            mWindowManager.updateViewLayout(this, params);
        }
    }

    public void loadURL(String url) {
        loadURL(url, null, null);
    }

    /** The extra data reaches the page as query parameters; headers go with the request. */
    public void loadURL(String url, HashMap<String, String> headers, HashMap<String, String> extraData) {
        // For extraData {a=1, b=2} this builds "a=1&b=2" in HashMap iteration order, with "&" only
        // from the second entry on, and merge then joins it to url.
        StringBuilder params = new StringBuilder();
        if (extraData != null) {
            for (Map.Entry<String, String> entry : extraData.entrySet()) {
                params.append(params.length() == 0 ? "" : "&")
                        .append(YSDKURLUtils.getUrlEncodeValue(entry.getKey())).append("=")
                        .append(YSDKURLUtils.getUrlEncodeValue(entry.getValue()));
            }
        }
        String fullUrl = YSDKURLUtils.merge(url, params.toString());
        Logger.d(TAG, "loadURL " + fullUrl);
        // Hides any error view left over from an earlier failed load before the new load starts.
        showErrorPage(false);
        // Null headers use the one-argument loadUrl rather than passing an empty map.
        if (headers != null) {
            mWebView.loadUrl(fullUrl, headers);
        } else {
            mWebView.loadUrl(fullUrl);
        }
    }

    public void showErrorPage(boolean isError) {
        mErrorView.setVisibility(isError ? VISIBLE : GONE);
    }

    /** null unregisters. */
    public void regOnBrowserStateChangeListener(OnBrowserStateChangeListener listener) {
        mListener = listener;
    }

    /** Closed by the host (e.g. the float menu hides); the listener hears onClose as for the user's close. */
    public void closeFromOuter() {
        close();
    }

    private void close() {
        // removeViewImmediate clears the parent, so a second close does nothing and onClose fires
        // only once, e.g. the close bar and then Back, or the host closing an already closed
        // browser.
        if (getParent() == null) {
            return;
        }
        // Detaches at once, so getParent is already null when onClose runs and the manager's next
        // request builds a new browser.
        mWindowManager.removeViewImmediate(this);
        mWebView.stopLoading();
        // a closed browser is never shown again: the manager makes a new one
        mWebView.destroy();
        // Read once into a local, so the call below uses the listener registered when close began.
        OnBrowserStateChangeListener listener = mListener;
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event acts, so one press goes back a page or closes once; the up event
        // falls through to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                close();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private class BrowserClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // mListener is null until a listener is registered, or after null is passed.
            if (mListener != null) {
                mListener.onPageStart();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mListener != null) {
                mListener.onPageFinish();
            }
        }

        /** The page itself failed (WebViewClient passes on main-frame errors only). */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.e(TAG, "page error " + errorCode + " " + description + " " + failingUrl);
            // Covers the page with the retry view; tapping it hides the view and reloads.
            showErrorPage(true);
        }
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread, which is why showPic
     * posts before touching any view.
     */
    private class JsBridge {
        @JavascriptInterface
        public void showPic(String jsonUrls, final int index) {
            final ArrayList<String> urls = new ArrayList<String>();
            // Bad JSON logs and returns with no viewer; '["a.png","b.png"]' gives the list [a.png,
            // b.png], which goes to the viewer with index as given.
            try {
                JSONArray array = new JSONArray(jsonUrls);
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getString(i));
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
                return;
            }
            // post moves the viewer call to this view's UI thread; urls and index are final so the
            // Runnable can carry them.
            post(new Runnable() {
                @Override
                public void run() {
                    FullScreenPic.getInstance(YSDKSystem.getInstance().getActivity()).showPic(urls, index);
                }
            });
        }
    }
}
