package com.tencent.ysdk.shell.framework.web.browser;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;

/**
 * One browser per browser type (1 icon menu and immersive icon, 2 ad, 8 message box) while it is
 * shown over the game's Activity; a closed one is replaced by a new one.
 */
public class YSDKWebBrowserManager {
    private static final HashMap<Integer, YSDKWebBrowser> sBrowsers = new HashMap<Integer, YSDKWebBrowser>();

    /**
     * Shows the browser of this type over the game's Activity. A side of 0 or less fills the
     * screen, up to 100 is a percent of the screen (the float menu passes e.g. 77.8), more is
     * pixels (sizes from links or the game's extra data).
     */
    public static synchronized YSDKWebBrowser getInstance(int browserType, Context context, float width, float height) {
        // context builds any new browser, but the window and the screen size always come from this
        // Activity.
        Activity activity = YSDKSystem.getInstance().getActivity();
        YSDKWebBrowser browser = sBrowsers.get(browserType);
        // A missing or closed browser (close removes its window) is replaced; an open one is only
        // resized.
        if (browser == null || browser.getParent() == null) {
            browser = new YSDKWebBrowser(context);
            sBrowsers.put(browserType, browser);
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        browser.show(activity.getWindowManager(), toPixels(width, dm.widthPixels), toPixels(height, dm.heightPixels));
        return browser;
    }

    private static int toPixels(float size, int screen) {
        if (size <= 0) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        // E.g. width 77.8 on a 1080-pixel screen: 1080 * 77.8 / 100 = 840.24, so 840 pixels. 100
        // gives 1080, and 101 gives 101 pixels.
        return size <= 100 ? (int) (screen * size / 100) : (int) size;
    }
}
