/*
 * Exercises the SDK web layer over a running game Activity: YSDKWebBrowser loading a page with
 * headers and extra query data, IntentRouter.commonJump handling a store link and a sized web
 * link, and the full-screen picture viewer opened through the page's YSDKBrowser JavaScript
 * bridge. Robolectric's shadows record what the device would show: the shadow WebView keeps the
 * loaded URL and headers, the shadow window manager lists the windows added over the Activity, and
 * the main looper is idled where work is posted. start() gives each test a fresh Activity and a
 * YSDKSystem.init on it.
 */
package com.tencent.ysdk.shell.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic.FullScreenPic;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/** The SDK browser, link routing and the picture viewer over a game Activity. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private Activity activity;

    @Before
    public void start() {
        // setup() takes the Activity through create, start and resume, as a running game would be.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        YSDKSystem.getInstance().init(activity);
    }

    /**
     * Searches depth-first from the last child backwards, so it returns the match latest in the
     * tree; in the browser test that is the TextView whose visibility is checked after the error.
     */
    private <T extends View> T last(Class<T> type, View view) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                T found = last(type, ((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void browserLoadsWithHeadersAndDataReportsItsPageShowsErrorsAndClosesFromOutside() {
        // With these arguments the browser's width comes out as half the screen width, as asserted
        // below.
        YSDKWebBrowser browser = YSDKWebBrowserManager.getInstance(8, activity, 50, 0);
        final StringBuilder heard = new StringBuilder();
        browser.regOnBrowserStateChangeListener(new YSDKWebBrowser.OnBrowserStateChangeListener() {
            public void onPageStart() {
                heard.append("start ");
            }

            public void onPageFinish() {
                heard.append("finish ");
            }

            public void onClose() {
                heard.append("close");
            }
        });
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Game", "g1");
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("roleId", "r 1");
        // The extra map is added to the URL as a query with its value form-encoded, so "r 1"
        // becomes roleId=r+1; the headers go to the WebView's load along with it.
        browser.loadURL("http://127.0.0.1/page/a", headers, extra);
        WebView page = last(WebView.class, browser);
        assertEquals("http://127.0.0.1/page/a?roleId=r+1", shadowOf(page).getLastLoadedUrl());
        assertEquals("g1", shadowOf(page).getLastAdditionalHttpHeaders().get("X-Game"));
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, browser.getLayoutParams().width);

        // The page callbacks are driven by hand through the WebView's client, in load order.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "http://127.0.0.1/page/a", null);
        client.onPageFinished(page, "http://127.0.0.1/page/a");
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP; after it the browser's error TextView must
        // be visible.
        client.onReceivedError(page, -2, "no network", "http://127.0.0.1/page/a");
        assertEquals(View.VISIBLE, last(TextView.class, browser).getVisibility());
        // Closing from outside must detach the browser and fire onClose, which ends the heard text
        // as "start finish close".
        browser.closeFromOuter();
        assertNull(browser.getParent());
        assertEquals("start finish close", heard.toString());
    }

    @Test
    public void storeLinkWithoutTheStoreAppToastsAndWebLinkIsSizedFromTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        // With no store app installed the tmast link toasts the asserted text and starts a view of
        // the web page asserted next instead.
        IntentRouter.commonJump(app, "tmast://appdetails?pname=com.example", 1);
        assertEquals("请下载应用宝后重试", ShadowToast.getTextOfLatestToast());
        assertEquals("http://app.qq.com/#id=detail&appid=1101070898",
                shadowOf(app).getNextStartedActivity().getDataString());

        // portrait_width and portrait_height in the link's query set the browser's layout size,
        // here 600 by 900.
        IntentRouter.commonJump(app, "http://127.0.0.1/page/p?portrait_width=600&portrait_height=900", 2);
        YSDKWebBrowser browser = BrowserWindows.browser(activity);
        assertEquals(600, browser.getLayoutParams().width);
        assertEquals(900, browser.getLayoutParams().height);
    }

    @Test
    public void pictureViewerFromAPageShowsAboveItPagesThroughTwoPicturesAndBackClosesItFirst() throws Exception {
        // an earlier game Activity, finished since, showed pictures first
        FullScreenPic.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // The page comes from the stub server so the viewer can fetch the two image URLs from it.
        StubServer server = StubServer.start();
        IntentRouter.commonJump(activity, server.getUrl() + "/page/p", 1);
        // what the page's script calls
        Object bridge = shadowOf(BrowserWindows.page(activity)).getJavascriptInterface("YSDKBrowser");
        // setAccessible lets the reflective call go through even when the bridge's class is not
        // public.
        Method showPic = bridge.getClass().getMethod("showPic", String.class, int.class);
        showPic.setAccessible(true);
        // The first argument is a JSON array of two image URLs, the second the index to start at,
        // here the first picture.
        showPic.invoke(bridge, "[\"" + server.getUrl() + "/img/a.png\", \"" + server.getUrl() + "/img/b.png\"]", 0);
        // The viewer is added through a main-looper post, so it is only there after idle().
        shadowOf(Looper.getMainLooper()).idle();
        List<View> windows = ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews();
        View top = windows.get(windows.size() - 1);
        // The viewer must belong to the current Activity, not to the finished one used on the
        // first line.
        assertSame(activity, top.getContext());
        ViewPager pager = (ViewPager) top.findViewById(Res.id("fullscreenpic_viewpager"));
        int counter = Res.id("com_tencent_ysdk_fullscreenpic_textView");
        // The counter shows position plus one over the count: page 0 reads 1/2, page 1 reads 2/2;
        // ViewPager keeps the neighbouring page built, so child 1 exists.
        assertEquals("1/2", ((TextView) pager.getChildAt(0).findViewById(counter)).getText().toString());
        pager.setCurrentItem(1);
        assertEquals("2/2", ((TextView) pager.getChildAt(1).findViewById(counter)).getText().toString());

        // the device hands Back to the top window
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back, down then up, closes only the top window: the viewer leaves while the browser
        // under it stays.
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(top.getParent());
        assertNotNull(BrowserWindows.browser(activity));
        server.stop();
    }
}
