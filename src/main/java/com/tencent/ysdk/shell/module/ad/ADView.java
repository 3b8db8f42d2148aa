/*
 * Shows an ad as a full-screen panel window holding an image and a skip label. show() builds or
 * reuses the views, attaches them to the activity's WindowManager, then loads the picture through
 * PicLoadManager. A successful load starts a three-second countdown that closes the panel and
 * reports a skip event; a failed load just hides it. A click on the image opens the action and
 * reports a click, a click on the skip label only hides, and hide() detaches the panel.
 */
package com.tencent.ysdk.shell.module.ad;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示AD主类
 * 保持资源引用和UI展示逻辑，UI资源从插件中获取.
 *
 */
public class ADView {
    // 图片地址
    private String url;

    /**
     * Click target for the image and the value reported with click and skip events.
     */
    private String action;
    //管理的RelativeLayout
    private RelativeLayout mContainer;
    //显示的ImageView
    private ImageView mImageView;

    /**
     * Shows the countdown text; a click on it hides the panel without reporting an event.
     */
    private TextView jumpOverTextView;
    //显示的WindowManager
    private WindowManager mWindowManager;

    /**
     * Refreshed on each initUI so the panel matches the current screen size.
     */
    private int screenWidth;

    private int screenHeight;

    public ADView(String url, String action) {
        super();
        this.url = url;
        this.action = action;
    }

    //显示
    public void show() {
        // initUI runs first so that mImageView exists before the loader writes the picture into
        // it.
        initUI();
        PicLoadManager.asyncLoadImage(this.url, mImageView, new PicLoadManager.PicLoadListener() {
            @Override
            public void onSuccess() {

                // Countdown from the moment the image is shown: the label reads 2, then 1 at 1 s,
                // then 0 at 2 s, and the window closes at 3 s. An ad already closed by a skip or
                // click is not closed or reported again.
                jumpOverTextView.setText("跳过 2");
                // Each Handler is built without a looper, so it binds to the calling thread;
                // onSuccess runs in onPostExecute on the main thread, so the updates land there.
                Handler closeHandler = new Handler();
                closeHandler.postDelayed(new Runnable() {
                    public void run() {
                        if (mContainer.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        hide();

                        // Only this timed close reports the skip event; the image click reports a
                        // click instead.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put(ADManagerStat.PARAM_AD_ACTION_URL, action);
                        map.put(ADManagerStat.PARAM_AD_IMAGE_URL, url);
                        ADManagerStat.reportADBasicEvent(ADManagerStat.EVENT_AD_JUMP, 0, "", map);
                    }
                }, 3000);

                Handler showZeroHandler = new Handler();
                showZeroHandler.postDelayed(new Runnable() {
                    public void run() {
                        jumpOverTextView.setText("跳过 0");
                    }
                }, 2000);

                Handler showOneHandler = new Handler();
                showOneHandler.postDelayed(new Runnable() {
                    public void run() {
                        jumpOverTextView.setText("跳过 1");
                    }
                }, 1000);
            }

            @Override
            public void onError() {
                // A picture that fails to load closes the panel with no event reported.
                hide();
            }
        });
    }

    private void initUI() {
        // Fetched once from the current activity and reused for every add, update and removal.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }

        // Inflated from the plugin context with Res lookups only when a view is missing, so
        // repeated show calls on one ADView reuse the same layout.
        if (mImageView == null || mContainer == null || jumpOverTextView == null) {
            mContainer = (RelativeLayout) LayoutInflater.from(YSDKSystem.getInstance().getPluginContext()).inflate(Res.layout("com_tencent_ysdk_ad"), null);
            mImageView = mContainer.findViewById(Res.id("com_tencent_ysdk_ad_imageView"));
            jumpOverTextView = mContainer.findViewById(Res.id("com_tencent_ysdk_ad_jumpover"));
            jumpOverTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hide();
                }
            });
        }

        screenWidth = ViewUtils.getScreenWidth(YSDKSystem.getInstance().getApplicationContext());
        screenHeight = ViewUtils.getScreenHeight(YSDKSystem.getInstance().getApplicationContext());

        // A panel window type sized to the full screen width and height read above.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.height = screenHeight;
        params.width = screenWidth;
        // A view with no parent is not attached yet and is added; an attached one is only relaid
        // out, since adding an attached view again throws.
        if (mContainer.getParent() == null) {
            mWindowManager.addView(mContainer, params);
        } else {
            mWindowManager.updateViewLayout(mContainer, params);
        }
        mContainer.setVisibility(View.VISIBLE);
        // Set on every initUI, so the listener always uses this instance's action.
        mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the action from the activity; the click event carries the action as its
                // flag and null parameters, which the stat helper turns into an empty map.
                IntentRouter.commonJump(YSDKSystem.getInstance().getActivity(), action, 2);
                ADManagerStat.reportADBasicEvent(ADManagerStat.EVENT_AD_CLICK, 0, action, null);
                hide();
            }
        });
    }

    /**
     * Sets GONE before removal, which the pending close timer checks; exceptions from removal are
     * printed, not thrown, so the show flow keeps running.
     */
    private synchronized void hide() {
        try {
            mContainer.setVisibility(View.GONE);
            if (mContainer.getParent() != null) {
                mWindowManager.removeView(mContainer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
