package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

/**
 * The "msgBox" module: shows each message its data source delivers, by show_type, as an H5 page
 * in the SDK browser (2), a bubble on the floating icon (3) or else a tip over the game.
 */
public class MsgBoxModule extends Module {
    private static final String TAG = "YSDK MSGBOX";
    public static final int SHOW_TYPE_H5 = 2;
    public static final int SHOW_TYPE_ICON_BUBBLE = 3;
    /** The browser type of message-box pages. */
    private static final int BROWSER_TYPE_MSG_BOX = 8;

    private MsgBoxDataSource mDataSource;

    public MsgBoxModule() {
        name = "msgBox";
    }

    @Override
    public void init() {
        super.init();
        mDataSource = new MsgBoxDataSource(new MsgBoxDataSource.OnNewDataListener() {
            @Override
            public void onNewData(MsgItem msgItem) {
                showMsg(msgItem);
            }
        });
    }

    /** Runs on the UI thread. */
    private void showMsg(MsgItem msgItem) {
        Logger.d(TAG, "showMsg " + msgItem.getMessageId() + " showType " + msgItem.getShowType());
        switch (msgItem.getShowType()) {
            case SHOW_TYPE_H5:
                IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), msgItem.getH5Url(),
                        BROWSER_TYPE_MSG_BOX);
                break;
            case SHOW_TYPE_ICON_BUBBLE:
                IconManager.getInstance().showIconBubble(msgItem);
                break;
            default:
                showTip(msgItem);
        }
    }

    private void showTip(MsgItem msgItem) {
        Activity activity = YSDKSystem.getInstance().getActivity();
        TipView tipView = new TipView(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        // TipView removes itself through the same WindowManager when it closes.
        ((WindowManager) activity.getSystemService("window")).addView(tipView, params);
        tipView.updateViewContent(msgItem);
    }
}
