/*
 * Floating debug panel that shows the current domain and the debug info. Its buttons switch or
 * clear the stored domain override, copy the info, remove the floating icon, or close the panel.
 * The constructor inflates a layout whose resources are resolved by name, and sends every click,
 * including one on the panel itself, to a single onClick. That method picks a branch by view
 * identity and delegates to the manager singleton. showDebugConfigView refreshes both texts on
 * every call, then adds or updates the window. closeDebugConfigView removes it using the window
 * manager saved by the last show.
 */
package com.tencent.ysdk.shell.module.debug.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.module.debug.DebugViewManager;

public class DebugConfigView extends LinearLayout implements View.OnClickListener {
    /**
     * Layout and view ids are looked up by these names at runtime through Res, not through
     * generated R constants.
     */
    private static final String UI_LAYOUT_DEBUG_CONFIG_VIEW = "com_tencent_ysdk_debug_config_view";
    private static final String UI_BUTTON_CLOSE = "com_tencent_ysdk_debug_config_close_button";
    private static final String UI_FORMAL_BUTTON = "com_tencent_ysdk_debug_config_formal_button";
    private static final String UI_TEST_BUTTON = "com_tencent_ysdk_debug_config_test_button";
    private static final String UI_CLEAR_BUTTON = "com_tencent_ysdk_debug_config_clear_button";
    private static final String UI_INFO_TEXT = "com_tencent_ysdk_debug_config_info_text";
    private static final String UI_COPY_BUTTON = "com_tencent_ysdk_debug_config_copy_button";
    private static final String UI_REMOVE_BUTTON = "com_tencent_ysdk_debug_config_remove_icon";
    private static final String UI_TEXT_CURRENT_DOMAIN = "com_tencent_ysdk_debug_config_current_domain_text";

    private Button mCloseButton;
    private Button mChangeToFormalButton;
    private Button mChangeToTestButton;
    private Button mClearConfigButton;
    private Button mCopyButton;
    private TextView mRemoveIconView;
    private TextView mInfoText;

    /**
     * Null until the first show, so closing before any show does nothing.
     */
    private WindowManager mWindowManager;
    private Context mContext;

    public DebugConfigView(Context context) {
        super(context);

        mContext = context;
        // Inflating with this as root makes the layout's children children of this LinearLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT_DEBUG_CONFIG_VIEW), this);
        mCloseButton = findViewById(Res.id(UI_BUTTON_CLOSE));
        mChangeToFormalButton = findViewById(Res.id(UI_FORMAL_BUTTON));
        mChangeToTestButton = findViewById(Res.id(UI_TEST_BUTTON));
        mClearConfigButton = findViewById(Res.id(UI_CLEAR_BUTTON));
        mInfoText = findViewById(Res.id(UI_INFO_TEXT));
        mCopyButton = findViewById(Res.id(UI_COPY_BUTTON));
        mRemoveIconView = findViewById(Res.id(UI_REMOVE_BUTTON));

        // The panel itself is registered too; a click on its background matches no branch in
        // onClick and does nothing.
        this.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
        mChangeToFormalButton.setOnClickListener(this);
        mChangeToTestButton.setOnClickListener(this);
        mClearConfigButton.setOnClickListener(this);
        mCopyButton.setOnClickListener(this);
        mRemoveIconView.setOnClickListener(this);

        setGravity(Gravity.START);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseButton) {
            closeDebugConfigView();
        } else if (v == mChangeToTestButton) {
            // Each domain branch only changes the stored preference; the long toast tells the user
            // a restart is needed.
            DebugViewManager.getInstance().switchToTestDomain();
            Toast.makeText(mContext, "已切换至沙箱环境，重启应用生效", Toast.LENGTH_LONG).show();
        } else if (v == mChangeToFormalButton) {
            DebugViewManager.getInstance().switchToFormalDomain();
            Toast.makeText(mContext, "已切换至正式环境，重启应用生效", Toast.LENGTH_LONG).show();
        } else if (v == mClearConfigButton) {
            DebugViewManager.getInstance().clearConfig();
            Toast.makeText(mContext, "已清除环境配置，以ysdkconf中配置生效，重启应用生效", Toast.LENGTH_LONG).show();
        } else if (v == mCopyButton) {
            // Newlines become commas so the copied text is one line, e.g. "pkgName: a\nappid: b"
            // becomes "pkgName: a,appid: b".
            DebugViewManager.getInstance().setClipBoard(DebugViewManager.getInstance().getDebugInfo().replace("\n", ","));
            Toast.makeText(mContext, "已复制进剪切板", Toast.LENGTH_LONG).show();
        }
        else if (v == mRemoveIconView) {
            // Removes only the floating icon; this panel stays on screen until closed.
            DebugViewManager.getInstance().closeDebugIconView();
            Toast.makeText(mContext, "已移除调试页面的悬浮球，重启应用仍会展现", Toast.LENGTH_LONG).show();
        }
    }

    public void showDebugConfigView() {
        // The current-domain text is looked up on each show rather than kept in a field like the
        // other views.
        TextView domainText = findViewById(Res.id(UI_TEXT_CURRENT_DOMAIN));
        domainText.setText(DebugViewManager.getInstance().getDomain());

        mInfoText.setText(DebugViewManager.getInstance().getDebugInfo());

        // The same window manager the icon uses, so both windows belong to one activity.
        mWindowManager = DebugViewManager.getInstance().getWindowManager();
        // A panel window with wrap-content size and translucent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;

        // A null parent means the panel is not attached yet; a second show updates the layout
        // instead, because adding an already added view to a window manager throws.
        if (this.getParent() == null) {
            mWindowManager.addView(this, params);
        } else {
            mWindowManager.updateViewLayout(this, params);
        }
    }

    /**
     * Relies on the manager saved by the last show.
     */
    public void closeDebugConfigView() {
        if (mWindowManager != null) {
            mWindowManager.removeView(this);
        }

    }
}
