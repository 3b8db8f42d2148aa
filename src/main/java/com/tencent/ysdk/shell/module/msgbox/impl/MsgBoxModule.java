package com.tencent.ysdk.shell.module.msgbox.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.icon.impl.IconManager;

/**
 * The "msgBox" module: shows each message its data source delivers, by show_type, as an H5 page
 * in the SDK browser (2), a bubble on the floating icon (3) or else a tip over the game; each
 * show_after_sec seconds after it arrives, unless its end_time has passed by then.
 */
public class MsgBoxModule extends Module {
    private static final String TAG = "YSDK MSGBOX";
    public static final int SHOW_TYPE_H5 = 2;
    public static final int SHOW_TYPE_ICON_BUBBLE = 3;
    /** The browser type of message-box pages. */
    static final int BROWSER_TYPE_MSG_BOX = 8;

    private MsgBoxDataSource mDataSource;
    private Handler mUiHandler;

    public MsgBoxModule() {
        name = "msgBox";
    }

    @Override
    public void init() {
        super.init();
        // Shows are queued on the UI looper, where showMsg and the tip window need to run.
        mUiHandler = new Handler(YSDKSystem.getInstance().getLooper(0));
        mDataSource = new MsgBoxDataSource(new MsgBoxDataSource.OnNewDataListener() {
            @Override
            public void onNewData(final MsgItem msgItem) {
                // The delay counts from arrival, e.g. show_after_sec 5 waits 5000 ms; end_time is
                // checked only when the delay ends.
                mUiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMsg(msgItem);
                    }
                }, msgItem.getShowAfterSec() * 1000);
            }
        });
    }

    /** Runs on the UI thread. end_time is in unix seconds. */
    private void showMsg(MsgItem msgItem) {
        // end_time 0 or less means no end; e.g. end_time 1000 at second 1000 is already ended.
        if (msgItem.getEndTime() > 0 && msgItem.getEndTime() <= System.currentTimeMillis() / 1000) {
            Logger.d(TAG, "msg " + msgItem.getMessageId() + " has ended");
            return;
        }
        Logger.d(TAG, "showMsg " + msgItem.getMessageId() + " showType " + msgItem.getShowType());
        // Any other show type falls through to the tip.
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
        final MsgItem.MsgAction action = msgItem.getMsgAction();
        // Without an action nothing is set, so closing the tip shows no bubble.
        if (action != null) {
            // action_after_close: its text goes to the floating icon's bubble when the tip closes
            msgItem.setBubbleCommand(new IBubbleCommand() {
                @Override
                public void execute() {
                    // A fresh item carries only the action's text, not the original message's
                    // fields.
                    MsgItem bubble = new MsgItem();
                    bubble.setText(action.getText());
                    IconManager.getInstance().showIconBubble(bubble);
                }
            });
        }
        // TYPE_APPLICATION is added through the activity's own WindowManager; FLAG_NOT_FOCUSABLE
        // leaves key focus with the game.
        Activity activity = YSDKSystem.getInstance().getActivity();
        TipView tipView = new TipView(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;
        // TipView removes itself through the same WindowManager when it closes.
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(tipView, params);
        tipView.updateViewContent(msgItem);
    }
}
