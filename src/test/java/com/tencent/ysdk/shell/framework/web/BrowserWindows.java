package com.tencent.ysdk.shell.framework.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;

import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

/** Finds the SDK browser among the windows over the game, for the tests of its callers. */
public class BrowserWindows {

    /** The newest browser window over the game, or null. */
    public static YSDKWebBrowser browser(Activity activity) {
        // Windows are listed in the order they were added, so scanning from the end finds the
        // newest.
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i) instanceof YSDKWebBrowser) {
                return (YSDKWebBrowser) windows.get(i);
            }
        }
        return null;
    }

    /** The page of the newest browser window, or null. */
    public static WebView page(Activity activity) {
        // A null browser gives null, since findWebView matches neither type.
        return findWebView(browser(activity));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are scanned last first, so the topmost WebView wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
