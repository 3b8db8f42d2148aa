/*
 * A popup panel that shows one message item: the constructor inflates the layout into itself,
 * finds the icon, title, text and button views, and listens for button clicks. updateViewContent
 * copies each non-empty field of a MsgItem into the views. It fetches the picture on a worker
 * thread and posts it to the icon, and it can schedule a timed close. Closing takes the view out
 * of the current activity's WindowManager and runs the item's bubble command. The button path and
 * the timer path then each report a close type and a click type, using the ids stored by
 * updateViewContent.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.module.icon.IBubbleCommand;
import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.WebViewStatHelper;
import com.tencent.ysdk.shell.framework.web.router.IntentRouter;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TipView extends RelativeLayout implements View.OnClickListener {
	private static final String UI_ID_BUTTON = "ysdk_msg_box_tips_button";
	private static final String UI_ID_CONTENT = "ysdk_msg_box_tips_msg";
	private static final String UI_ID_ICON = "ysdk_msg_box_tips_icon";
	private static final String UI_ID_TITLE = "ysdk_msg_box_tips_title";
	private static final String UI_LAYOUT = "com_tencent_ysdk_msgbox_tips_view";
	/**
	 * Click types sent as click_type: 1 when the timer closes the panel, 2 when the button is
	 * pressed.
	 */
	private static final int CLICK_TYPE_CLOSE = 1;
	private static final int CLICK_TYPE_MORE = 2;
	private TextView mContent;
	private Button mConfirmBtn;
	/**
	 * Set only when the item has a non-empty button URL; while it is null or empty, pressing the
	 * button does nothing.
	 */
	private String mConfirmBtnUrl;
	private String mIconURL;
	private String mPopInfoID;
	private String mPopInfoBusinessId;
	private IBubbleCommand mBubbleCommand;
	private ImageView mIcon;
	private TextView mTitle;

	public TipView(Context context) {
		super(context);
		// Passing this as root attaches the inflated children to this layout, so the findViewById
		// calls in initView must run after it.
		LayoutInflater.from(context).inflate(Res.layout(UI_LAYOUT), this);
		this.initView();
		this.initEvents();
	}

	private void initView() {
		this.mIcon = this.findViewById(Res.id(UI_ID_ICON));
		this.mTitle = this.findViewById(Res.id(UI_ID_TITLE));
		this.mContent = this.findViewById(Res.id(UI_ID_CONTENT));
		this.mConfirmBtn = this.findViewById(Res.id(UI_ID_BUTTON));
	}
	private void initEvents() {
		this.mConfirmBtn.setOnClickListener(this);
	}

	/**
	 * Empty fields are skipped, so the matching view keeps its layout text or the value from an
	 * earlier call.
	 */
	public void updateViewContent(MsgItem pushInfo) {
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getTitle())) {
            this.mTitle.setText(pushInfo.getTitle());
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getText())) {
            this.mContent.setText(pushInfo.getText());
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getPushButtonText())) {
            this.mConfirmBtn.setText(pushInfo.getPushButtonText());
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getPushButtonUrl())) {
            this.mConfirmBtnUrl = pushInfo.getPushButtonUrl();
        }
        if (!YSDKTextUtils.ckIsEmpty(pushInfo.getBgPicUrl())) {
            this.mIconURL = pushInfo.getBgPicUrl();
            // Download the icon off the UI thread, then set it on the view's thread
            new Thread(new Runnable() {
				public void run() {
					InputStream in = null;
					try {
						// A malformed URL, network error or decode failure lands in the catch
						// below and leaves the icon as laid out.
						URL url = new URL(TipView.this.mIconURL);
                        long startTime = SystemClock.elapsedRealtime();
                        in = url.openStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        if (bitmap != null) {
                            // Load time covers opening the stream plus decoding, in milliseconds,
                            // and is reported only for a picture that decoded.
                            long spentTime = SystemClock.elapsedRealtime() - startTime;
                            WebViewStatHelper.reportOtherWindowLoadTime(
                                spentTime, 
                                WebViewStatHelper.appendPushID(TipView.this.mIconURL, pushInfo.getMessageId(), pushInfo.getBussinessId()),
                                "4"
                            );
                        }
                        if (bitmap != null) {
                            TipView.this.mIcon.post(new Runnable() {
								public void run() {
									TipView.this.mIcon.setImageBitmap(bitmap);
								}
							});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including when openStream threw and in is still
                        // null.
                        Closer.closeStream(in);
                    }
				}
			}).start();
        }
        // The delay is in seconds; for example show_delay_sec 5 gives 5 * 1000 = 5000 ms on this
        // view's message queue.
        if (pushInfo.getShowDelaySec() > 0) {
            postDelayed(new Runnable() {
				public void run() {
					// close returns false if the panel was already removed, for example by the
					// button, so the close is not reported twice.
					if (TipView.this.close()) {
                        TipView.this.reportClose(4);
                        TipView.this.reportPopClickEvent(CLICK_TYPE_CLOSE);
                    }
				}
			}, pushInfo.getShowDelaySec() * 1000);
        }
        // Stored unconditionally and last; reportClose and reportPopClickEvent read these later,
        // from the click or the timer.
        this.mPopInfoID = pushInfo.getMessageId();
        this.mPopInfoBusinessId = pushInfo.getBussinessId();
        this.mBubbleCommand = pushInfo.getBubbleCommand();
    }

    /**
     * Jumps to the button URL with the application context, then closes and reports close type 1
     * and click type 2; the reports are sent whatever close returns.
     */
    public void onClick(View view) {
        if (view == this.mConfirmBtn && !YSDKTextUtils.ckIsEmpty(this.mConfirmBtnUrl)) {
            IntentRouter.commonJump(YSDKSystem.getInstance().getApplicationContext(), this.mConfirmBtnUrl, MsgBoxModule.BROWSER_TYPE_MSG_BOX);
            close();
            reportClose(1);
            reportPopClickEvent(CLICK_TYPE_MORE);
        }
    }

    /**
     * closeType is 1 from the button and 4 from the timer; the reported URL is the button URL with
     * the message and business ids appended.
     */
    private void reportClose(int closeType) {
        WebViewStatHelper.reportOtherWindowClose(WebViewStatHelper.appendPushID(this.mConfirmBtnUrl, this.mPopInfoID, this.mPopInfoBusinessId), closeType, "4");
    }

    /**
     * A non-null parent is taken to mean the panel is still shown; returns true only when it
     * removed the view and ran the bubble command.
     */
    private boolean close() {
        if (getParent() != null) {
            ((WindowManager) YSDKSystem.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            if (this.mBubbleCommand != null) {
                this.mBubbleCommand.execute();
            }
            return true;
        }
        return false;
    }

    public void reportPopClickEvent(int clickType) {
        Map<String, String> map = new HashMap<>();
        map.put("click_type", String.valueOf(clickType));
        // String.valueOf turns a null id into the text "null" rather than failing.
        map.put("pushId", String.valueOf(this.mPopInfoID));
        MsgBoxModuleStat.reportMsgBoxBasicEvent("YSDK_MsgBox_TIP_CLICK", 0, "tips click", map);
    }
}
