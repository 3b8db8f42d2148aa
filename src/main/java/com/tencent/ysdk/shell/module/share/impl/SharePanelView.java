/*
 * A full-screen translucent share panel with five share buttons, shown by adding itself straight
 * to the activity's window manager as a sub-panel window instead of through a parent layout. The
 * constructor inflates the layout and wires each button, plus the panel itself, to one click
 * handler that forwards to the registered OnShareClickListener and then removes the panel.
 * showSharePanel and hideSharePanel flip isShowed, so a second show is ignored until a hide. Each
 * show sizes the button icons to 54dp, and the BBS icon is downloaded once on a worker thread and
 * cached in mIconCacheShareToBBS.
 */
package com.tencent.ysdk.shell.module.share.impl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

import java.io.InputStream;
import java.net.URL;

public class SharePanelView extends RelativeLayout implements View.OnClickListener {
    private static final String UI_ID_WXTimeLine_VIEW = "com_tencent_ysdk_wx_time_line";
    private static final String UI_ID_QQ_VIEW = "com_tencent_ysdk_qq";
    private static final String UI_ID_QZONE_VIEW = "com_tencent_ysdk_qzone";
    private static final String UI_ID_WX_VIEW = "com_tencent_ysdk_wx";
    private static final String UI_ID_BBS_VIEW = "com_tencent_ysdk_bbs";
    private static final String UI_LAYOUT_VIEW = "com_tencent_ysdk_share_panel_view";
    private static final String UI_ID_VIEW_SCREENSHOT = "com_tencent_ysdk_screenshot";
    private static final String UI_LAYOUT_VIEW_LAND = "com_tencent_ysdk_share_panel_view_land";
    private static final String UI_VIEW_CONTAINER = "com_tencent_ysdk_container";

    private Context mContext;
    private WindowManager mWindowManager;
    private LinearLayout mContainer;
    private TextView mTvWxShare;
    private TextView mTvWxTimeLineShare;
    private TextView mTvBbsShare;
    private TextView mTvQQShare;
    private TextView mTvQZoneShare;
    /**
     * Guards showSharePanel against adding the view twice; set on show, cleared on hide.
     */
    private boolean isShowed = false;
    private OnShareClickListener listener;
    private boolean isFromScreenCapture;
    /**
     * Downloaded BBS icon, kept after the first successful fetch so later shows reuse it; written
     * from the worker thread in loadIconImageView.
     */
    private Bitmap mIconCacheShareToBBS;

    public SharePanelView(Context context) {
        super(context);
        mContext = context;
        initView();
        initClickEvent();
    }

    /**
     * 设定是否来自截屏分享
     */
    public void setIsScreenCap(boolean isFromScreenCap) {
        isFromScreenCapture = isFromScreenCap;
        // The BBS button is shown only for screen-capture shares; the other buttons keep the
        // visibility set by the layout.
        if (!isFromScreenCapture) {
            mTvBbsShare.setVisibility(View.GONE);
        } else {
            mTvBbsShare.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // Inflates into this view itself, so the layout's children become children of the panel
        // and the findViewById calls below can reach them.
        LayoutInflater.from(mContext).inflate(Res.layout(UI_LAYOUT_VIEW_LAND), this);
        mContainer = findViewById(Res.id(UI_VIEW_CONTAINER));
        mTvBbsShare = findViewById(Res.id(UI_ID_BBS_VIEW));
        mTvWxShare = findViewById(Res.id(UI_ID_WX_VIEW));
        mTvWxTimeLineShare = findViewById(Res.id(UI_ID_WXTimeLine_VIEW));
        mTvQQShare = findViewById(Res.id(UI_ID_QQ_VIEW));
        mTvQZoneShare = findViewById(Res.id(UI_ID_QZONE_VIEW));
    }

    public void setScreenCap(Bitmap bitmap) {
        try {
            ImageView imageView = findViewById(Res.id(UI_ID_VIEW_SCREENSHOT));
            // A null or recycled bitmap leaves the preview image untouched.
            if ((bitmap != null) && (!bitmap.isRecycled())) {
                imageView.setImageBitmap(bitmap);
                int height = bitmap.getHeight();
                int width = bitmap.getWidth();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                int orientation = mContext.getResources().getConfiguration().orientation;
                // Portrait divides by 1.5 and landscape by 2.5, e.g. a 1080x1920 portrait capture
                // becomes 720x1280 and a 1920x1080 landscape one 768x432; the int casts truncate.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    params.height = (int) (height / 1.5);
                    params.width = (int) (width / 1.5);
                } else {
                    params.height = (int) (height / 2.5);
                    params.width = (int) (width / 2.5);
                }
                imageView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initClickEvent() {
        mTvBbsShare.setOnClickListener(this);
        mTvWxShare.setOnClickListener(this);
        mTvWxTimeLineShare.setOnClickListener(this);
        mTvQQShare.setOnClickListener(this);
        mTvQZoneShare.setOnClickListener(this);
        // Registering the panel itself means a tap outside the buttons also reaches onClick, which
        // then only closes the panel.
        this.setOnClickListener(this);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void regShareClickListener(OnShareClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener nothing happens at all, not even hiding, so the panel can only be
        // closed by taps once a listener is registered.
        if (listener == null) {
            return;
        }
        if (v == mTvBbsShare) {
            listener.onShareBBS();
        } else if (v == mTvWxShare) {
            listener.onShareWX();
        } else if (v == mTvWxTimeLineShare) {
            listener.onShareWX_Timeline();
        } else if (v == mTvQQShare) {
            listener.onShareQQ();
        } else if (v == mTvQZoneShare) {
            listener.onShareQZone();
        }

        // A tap on the background closes the panel silently; a tap on a button shows the toast
        // first.
        if (v != SharePanelView.this) {
            showToast();
        }
        // Runs after the callback, so the share is handed off before the panel leaves the window.
        hideSharePanel();
    }

    private void showToast() {
        Toast.makeText(mContext, "正在分享...", Toast.LENGTH_LONG).show();
    }

    public void showSharePanel() {
        if (isShowed) {
            return;
        }
        mWindowManager = getWindowManager();
        // A sub-panel window over the activity window; MATCH_PARENT both ways and the TRANSLUCENT
        // format let the panel cover the screen while its transparent areas show what lies
        // beneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.TRANSLUCENT;
        // An attached view is updated in place, because adding a view the window manager already
        // holds throws.
        if (this.getParent() == null) {
            mWindowManager.addView(this, lp);
        } else {
            mWindowManager.updateViewLayout(this, lp);
        }
        reSizeIcon();
        loadIconImageView();
        // Reassigning the container's own params makes it request a new layout without changing
        // its size.
        RelativeLayout.LayoutParams containerLp = (RelativeLayout.LayoutParams) mContainer.getLayoutParams();
        mContainer.setLayoutParams(containerLp);
        this.setVisibility(View.VISIBLE);
        // Taking focus lets the panel receive input while it is on top.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setClickable(true);
        isShowed = true;
    }

    private void reSizeIcon() {
        try {
            // Index 1 of getCompoundDrawables is the top drawable; setCompoundDrawables draws each
            // one at its current bounds, so every icon gets an explicit 54dp square first.
            int pixel = ViewUtils.dip2px(getContext(), 54);
            Rect r = new Rect(0, 0, pixel, pixel);

            Drawable bbsIcon = mTvBbsShare.getCompoundDrawables()[1];
            bbsIcon.setBounds(r);
            mTvBbsShare.setCompoundDrawables(null, bbsIcon, null, null);

            Drawable wxIcon = mTvWxShare.getCompoundDrawables()[1];
            wxIcon.setBounds(r);
            mTvWxShare.setCompoundDrawables(null, wxIcon, null, null);

            Drawable wxTimeLineIcon = mTvWxTimeLineShare.getCompoundDrawables()[1];
            wxTimeLineIcon.setBounds(r);
            mTvWxTimeLineShare.setCompoundDrawables(null, wxTimeLineIcon, null, null);

            Drawable qqIcon = mTvQQShare.getCompoundDrawables()[1];
            qqIcon.setBounds(r);
            mTvQQShare.setCompoundDrawables(null, qqIcon, null, null);

            Drawable qzoneIcon = mTvQZoneShare.getCompoundDrawables()[1];
            qzoneIcon.setBounds(r);
            mTvQZoneShare.setCompoundDrawables(null, qzoneIcon, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadIconImageView() {
        if (mTvBbsShare != null) {
            // A cached icon is applied right away and no fetch is started.
            if (mIconCacheShareToBBS != null) {
                Drawable dw = new BitmapDrawable(mIconCacheShareToBBS);
                int pixel = ViewUtils.dip2px(mTvBbsShare.getContext(), 54);
                dw.setBounds(new Rect(0, 0, pixel, pixel));
                mTvBbsShare.setCompoundDrawables(null, dw, null, null);
                return;
            }
            // The download runs off the main thread, where Android forbids network access, and the
            // result is handed back with post because views may only be changed on the UI thread.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream in = null;
                    try {
                        // The query sends the QQ app id as appid.
                        URL url = new URL("https://ysdkwebs.qq.com/iconshare/query_icon_logo/?appid=" + YSDKSystem.getInstance().getQQAppId());
                        in = url.openStream();
                        Bitmap icon = BitmapFactory.decodeStream(in);
                        // A response that does not decode to an image leaves the cache empty, so
                        // the next show tries again.
                        if (icon != null) {
                            mIconCacheShareToBBS = icon;
                            mTvBbsShare.post(new Runnable() {
                                @Override
                                public void run() {
                                    Drawable dw = new BitmapDrawable(mIconCacheShareToBBS);
                                    int pixel = ViewUtils.dip2px(mTvBbsShare.getContext(), 54);
                                    dw.setBounds(new Rect(0, 0, pixel, pixel));
                                    mTvBbsShare.setCompoundDrawables(null, dw, null, null);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Closes the stream whether the download succeeded, failed or decoded to
                        // null.
                        Closer.closeStream(in);
                    }
                }
            });
            t.start();
        }
    }

    public void hideSharePanel() {
        // Clears isShowed after removal so the next showSharePanel adds the view again.
        mWindowManager = getWindowManager();
        mWindowManager.removeView(this);
        isShowed = false;
    }

    private WindowManager getWindowManager() {
        // Fetched once from the current activity held by YSDKSystem, then reused by later shows
        // and hides.
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }

    /**
     * One callback per button; the matching one runs on a tap, before the panel hides.
     */
    public interface OnShareClickListener {
        void onShareWX();

        void onShareWX_Timeline();

        void onShareBBS();

        void onShareQQ();

        void onShareQZone();
    }
}
