/*
 * A vertical, rounded, translucent white panel whose rows are rebuilt from FloatMenu's shared item
 * list on every updateViewContent call. A row's click clears its stored red point through
 * IconRedPointManager before opening the item's link. The last row starts a memory scan and clean,
 * and the clean result comes back through mMemCleanListener. That result is turned into a toast on
 * the looper-0 handler.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.ui.ViewUtils;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;
import com.tencent.ysdk.shell.module.icon.impl.IconRedPointManager;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanAppInfo;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemCleanListener;
import com.tencent.ysdk.shell.module.icon.impl.memclean.MemoryAccelerateManager;
import com.tencent.ysdk.shell.module.immersiveicon.impl.FeatureItem;

import java.util.ArrayList;

/**
 * The float menu: one row per server item (its page opens in the SDK browser, other links such as
 * the store's tmast: go through IntentRouter) and a memory-clean row; an item with a red point
 * shows a red dot until it is opened.
 */
public class FloatMenuView extends LinearLayout {
    /**
     * Reset to false by onFloatMenuClose; nothing in this class sets it to true.
     */
    public boolean hasBeenAdded = false;

    /**
     * Bound to YSDKSystem looper 0, so the clean result is shown on that thread whichever thread
     * calls onCleanFinished.
     */
    private final Handler mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));

    /** Held here, because MemoryAccelerateManager keeps its callbacks weakly. */
    private final MemCleanListener mMemCleanListener = new MemCleanListener() {
        @Override
        public void onScanFinished(ArrayList<MemCleanAppInfo> appList) {
        }

        @Override
        public void onCleanFinished(final long memFree) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Integer division by 1024 twice drops the remainder, e.g. 5,767,168 becomes
                    // 5.
                    Toast.makeText(getContext(), getContext().getString(
                            Res.string("com_tencent_ysdk_icon_mem_clean_result"), memFree / 1024 / 1024),
                            Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    public FloatMenuView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = ViewUtils.dip2px(context, 8);
        setPadding(padding, padding, padding, padding);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#f2ffffff"));
        bg.setCornerRadius(ViewUtils.dip2px(context, 6));
        setBackground(bg);
    }

    public void updateViewContent() {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        removeAllViews();
        for (final FeatureItem item : FloatMenu.getMenuInstance().getFeatureItems()) {
            // Items without a jump URL get no row, though FloatMenu still counts them toward the
            // icon's red point.
            if (TextUtils.isEmpty(item.getJmpUrl())) {
                continue;
            }
            // The red dot is decided once, when the row is built; it only changes on a rebuild or
            // a click.
            addItem(item.getDesc(), FloatMenu.getMenuInstance().needShowRedPoint(item), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked ts is stored only for items marked red. The dot is removed from
                    // this TextView at once rather than waiting for the next rebuild.
                    if (item.isRed()) {
                        IconRedPointManager.stateUpdate(item.getIconID(), item.getTs());
                        ((TextView) v).setCompoundDrawables(null, null, null, null);
                    }
                    // Any URL starting with http, https included, opens in the H5 view. Everything
                    // else goes to IntentRouter with the application context.
                    if (item.getJmpUrl().startsWith("http")) {
                        IconManager.getInstance().loadUrlInH5(item.getJmpUrl());
                    } else {
                        IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), item.getJmpUrl(), 1);
                    }
                }
            });
        }
        // The memory-clean row is always last and never shows a red dot.
        addItem(getContext().getString(Res.string("com_tencent_ysdk_icon_menu_mem_clean")), false,
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MemoryAccelerateManager.getInstance().startMemoryScanAndClean(mMemCleanListener);
                    }
                });
    }

    private void addItem(String text, boolean showRedPoint, OnClickListener listener) {
        TextView itemView = new TextView(getContext());
        itemView.setText(text);
        itemView.setTextColor(Color.BLACK);
        int padding = ViewUtils.dip2px(getContext(), 10);
        itemView.setPadding(padding, padding, padding, padding);
        if (showRedPoint) {
            GradientDrawable redPoint = new GradientDrawable();
            redPoint.setShape(GradientDrawable.OVAL);
            redPoint.setColor(Color.RED);
            int size = ViewUtils.dip2px(getContext(), 6);
            // setCompoundDrawables draws using the drawable's own bounds. An oval GradientDrawable
            // has no intrinsic size, so without these bounds it would not appear.
            redPoint.setBounds(0, 0, size, size);
            itemView.setCompoundDrawables(null, null, redPoint, null);
        }
        itemView.setOnClickListener(listener);
        addView(itemView);
    }

    /** The menu is centred vertically, so only x takes the notch-corrected start point. */
    public void adjustNotchIfExist(WindowManager.LayoutParams layoutParams, Point point) {
        layoutParams.x = point.x;
    }

    public void showView(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    public void onFloatMenuClose() {
        hasBeenAdded = false;
    }
}
