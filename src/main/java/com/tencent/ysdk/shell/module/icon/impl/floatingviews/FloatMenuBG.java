package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;

/**
 * Full-screen layer shown while the icon is dragged, with the close target at the bottom centre;
 * an icon dropped on the target is hidden.
 */
public class FloatMenuBG extends FrameLayout {
    private static final int TARGET_SIZE_DP = 64;
    private static final int TARGET_MARGIN_DP = 40;

    public boolean isAdded = false;

    private final TextView mCloseTarget;
    private final int mTargetSize;
    private final int mTargetMargin;

    public FloatMenuBG(Context context) {
        super(context);
        // Sizes are converted once. At density 3, 64dp is 192px and 40dp is 120px.
        mTargetSize = ViewUtils.dip2px(context, TARGET_SIZE_DP);
        mTargetMargin = ViewUtils.dip2px(context, TARGET_MARGIN_DP);
        mCloseTarget = new TextView(context);
        mCloseTarget.setText(Res.string("com_tencent_ysdk_icon_close_target"));
        mCloseTarget.setTextColor(Color.WHITE);
        mCloseTarget.setGravity(Gravity.CENTER);
        // Bottom-centred, with the bottom margin above the bottom edge. isInRange assumes exactly
        // this placement.
        LayoutParams params = new LayoutParams(mTargetSize, mTargetSize, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = mTargetMargin;
        addView(mCloseTarget, params);
        // Starts unfocused, so the target has its dark background before the first drag.
        changeFocus(false);
    }

    /** True when the point lies within one target size of the target's centre. */
    public boolean isInRange(int x, int y) {
        Activity activity = YSDKSystem.getInstance().getActivity();
        int centerX = ViewUtils.getScreenWindowWidth(activity) / 2;
        // Example: a 1080x1920 window with a 192px target and a 120px margin gives the centre
        // (540, 1920 - 120 - 96 = 1704).
        int centerY = ViewUtils.getScreenWindowHeight(activity) - mTargetMargin - mTargetSize / 2;
        // The box reaches one full target size each way from the centre, twice the target's width,
        // so a drop near its rim still counts.
        return Math.abs(x - centerX) < mTargetSize && Math.abs(y - centerY) < mTargetSize;
    }

    /** The target turns red and grows while the icon is over it. */
    public void changeFocus(boolean focus) {
        // A new drawable is built on every call, so the colour change never touches a drawable
        // still shared with the old state.
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.OVAL);
        bg.setColor(focus ? Color.parseColor("#e6ff4040") : Color.parseColor("#99000000"));
        mCloseTarget.setBackground(bg);
        mCloseTarget.setScaleX(focus ? 1.2f : 1f);
        mCloseTarget.setScaleY(focus ? 1.2f : 1f);
    }
}
