/*
 * Hosts the picture pager full screen in its own window on the Activity. Construction inflates the
 * layout and at once adds this view to the Activity's WindowManager, sizing the container to the
 * screen below the status bar. After setPresenter, showPic checks the URL list and index, then the
 * presenter fills the ViewPager through setAdapter and setCurrentView. The Back key or close()
 * hides the view and removes the window.
 */
package com.tencent.ysdk.shell.framework.web.browser.extention.fullscreenpic;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.ArrayList;

/**
 * A window of its own over the Activity, added after (so above) the SDK browser window whose page
 * opened it; close removes it again.
 */
public class FullScreenPicView extends LinearLayout implements FullScreenPicContract.View {
    private LinearLayout mContainer;
    private ViewPager mViewPager;
    private Activity mActivity;
    private WindowManager mWindowManager;
    /**
     * Set through setPresenter; showPic needs it set first, which FullScreenPic does before
     * calling showPic.
     */
    private FullScreenPicContract.Presenter mPresenter;

    public FullScreenPicView(Activity activity) {
        super(activity);
        mActivity = activity;
        // initView must run first, because buildWindow sizes mContainer, which initView looks up.
        initView();
        initEvents();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(Res.layout("con_tencent_ysdk_fullscreenpic_view"), this);
        mViewPager = findViewById(Res.id("fullscreenpic_viewpager"));
        mContainer = findViewById(Res.id("fullscreenpic_container"));
    }

    private void initEvents() {
        // Adding the window here means the viewer is on screen as soon as it is constructed.
        buildWindow();
        // Focusable, so the Back key reaches dispatchKeyEvent and not the game's Activity
        setFocusableInTouchMode(true);
        requestFocus();
    }

    public void buildWindow() {
        mWindowManager = getWindowManager();
        // A panel like the browser's: added later, it sits above it and takes the Back key first.
        mWindowManager.addView(this, new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL));
        // The cast relies on mContainer sitting directly in this LinearLayout in the inflated
        // layout.
        LayoutParams containerParams = (LayoutParams) mContainer.getLayoutParams();
        containerParams.width = getScreenWidth();
        // Example: a 1080x2340 display with a 63 px status bar gives a container 1080 wide and
        // 2277 tall, starting 63 px down.
        containerParams.height = getScreenHeight() - getStatusBarHeight();
        containerParams.topMargin = getStatusBarHeight();
        containerParams.gravity = Gravity.TOP;
        mContainer.setLayoutParams(containerParams);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the Activity's WindowManager, so close removes the view from the same manager that
     * added it.
     */
    private WindowManager getWindowManager() {
        if (mWindowManager == null) {
            mWindowManager = mActivity.getWindowManager();
        }
        return mWindowManager;
    }

    private int getStatusBarHeight() {
        int result = 0;
        try {
            Resources resources = getContext().getResources();
            // Looks up the platform status bar dimension by name; if it is missing,
            // getDimensionPixelSize throws, the catch logs it and 0 is returned.
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
            // A full-screen window has no status bar to leave room for
            if ((mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                result = 0;
            }
            Logger.w("Browser", "status_bar_height:" + result);
        } catch (Exception error) {
            Logger.e("Browser", error.toString());
        }
        return result;
    }

    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int getScreenHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press is handled; returning true keeps Back from reaching the windows beneath
        // this one.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            close();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reached from the Back key and, through the presenter, from a tap on a picture.
     */
    public void close() {
        this.setVisibility(View.GONE);
        mWindowManager.removeView(this);
    }

    @Override
    public void setPresenter(FullScreenPicContract.Presenter presenter) {
        mPresenter = presenter;
        // FullScreenPicPresenter's start() does nothing, so this only stores the presenter.
        mPresenter.start();
    }

    @Override
    public void setCurrentView(int pos) {
        mViewPager.setCurrentItem(pos);
    }

    @Override
    public void setAdapter(FullScreenPicPresenter.FullPicAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The adapter doubles as page-change listener so it can update the page counter on
        // selection.
        mViewPager.setOnPageChangeListener(adapter);
    }

    @Override
    public void showPic(ArrayList<String> picUrls, int index) {
        // An index equal to or past the list size is rejected; three URLs allow indexes 0 to 2.
        if (picUrls == null || picUrls.size() == 0 || picUrls.size() <= index) {
            Logger.e(FullScreenPic.TAG, "PicUrls size error");
            return;
        }
        mPresenter.showPic(this, picUrls, index);
        // Keeps all pages attached, so swiping never destroys a page; with five URLs, up to five
        // pages on each side stay alive.
        mViewPager.setOffscreenPageLimit(picUrls.size());
    }


}
