/*
 * A vertical white card with a message and three full-width buttons, shown centred in its own
 * window through IconManager. Every button first removes the card and then calls back. The
 * no-more-tips button also stores its mode per open id through IconViewStorageHelper.
 * showNoMoreTipsWindow reads that stored mode to skip the card and report a close straight away.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.iconview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.user.UserApi;

/**
 * Asked when the icon is dropped on the close target: "no more tips" closes and never asks this
 * user again, "don't close" puts the icon back, "close" closes.
 */
public class IconCloseView extends LinearLayout {
    /**
     * The stored mode that makes showNoMoreTipsWindow skip the card; any other stored value shows
     * it.
     */
    public static final int TIP_MODE_NO_MORE_TIPS = 1;

    public interface OnIconCloseTipClickCallback {
        void onNoCloseClick();

        void onCloseClick();
    }

    private final OnIconCloseTipClickCallback mCallback;

    public IconCloseView(Context context, OnIconCloseTipClickCallback callback) {
        super(context);
        mCallback = callback;
        setOrientation(VERTICAL);
        int padding = ViewUtils.dip2px(context, 16);
        setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(ViewUtils.dip2px(context, 8));
        setBackground(bg);
        TextView msg = new TextView(context);
        msg.setText(Res.string("com_tencent_ysdk_icon_close_tips"));
        msg.setTextColor(Color.BLACK);
        addView(msg);
        addButton("com_tencent_ysdk_icon_close_no_more_tips", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keyed by the open id at click time, so a different account on the same device is
                // still asked.
                IconViewStorageHelper.saveIconTipsMode(getUserId(), TIP_MODE_NO_MORE_TIPS);
                // Dismissed before the callback, so the card is gone before the close or restore
                // handling runs.
                dismiss();
                mCallback.onCloseClick();
            }
        });
        addButton("com_tencent_ysdk_icon_close_no", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onNoCloseClick();
            }
        });
        addButton("com_tencent_ysdk_icon_close_yes", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mCallback.onCloseClick();
            }
        });
    }

    private void addButton(String textName, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(Res.string(textName));
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Closes at once when the user chose "no more tips" before; otherwise asks. */
    public void showNoMoreTipsWindow() {
        if (IconViewStorageHelper.getIconCloseTipMode(getUserId()) == TIP_MODE_NO_MORE_TIPS) {
            // The callback fires without the card ever being added to a window.
            mCallback.onCloseClick();
            return;
        }
        // Starts from IconManager's basic window params, then overrides size and gravity so the
        // card wraps its content and sits at the screen centre.
        WindowManager.LayoutParams params = IconManager.getInstance().getBasicWindowManagerLayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        IconManager.getInstance().changeVisibility(this, true);
    }

    private void dismiss() {
        IconManager.getInstance().changeVisibility(this, false);
    }

    private static String getUserId() {
        // Read on every call, so the mode is checked and stored for whichever user is logged in at
        // that moment.
        return UserApi.getInstance().getLoginRecord().open_id;
    }
}
