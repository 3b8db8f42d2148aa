/*
 * Builds the authorisation dialog in code and passes button taps to a ButtonListener. The
 * constructor lays out a message, a hidden sub-message and two equal-width buttons; the setters
 * then fill in the text. Each tap dismisses the dialog first and then calls the listener, which
 * may be absent.
 */
package com.tencent.qqdownloader.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The authorisation dialog, built in code: a message, an optional sub-message, quit and action buttons. */
public class AuthDialog extends Dialog implements View.OnClickListener {
    public interface ButtonListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private final TextView message;
    private final TextView subMessage;
    private final Button positiveButton;
    private final Button negativeButton;
    private ButtonListener buttonListener;

    public AuthDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only outside touches are blocked; the back key still cancels the dialog, and in that
        // case no listener method is called.
        setCanceledOnTouchOutside(false);
        // Converts 16dp to pixels: at density 2.0 the padding is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        message = new TextView(context);
        message.setTextSize(16);
        layout.addView(message);
        subMessage = new TextView(context);
        // Takes no space until setSubMessage makes it visible.
        subMessage.setVisibility(View.GONE);
        layout.addView(subMessage);
        LinearLayout buttons = new LinearLayout(context);
        negativeButton = new Button(context);
        negativeButton.setText("退出");
        negativeButton.setOnClickListener(this);
        // Width 0 with weight 1 on both buttons splits the row into two equal halves.
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        positiveButton = new Button(context);
        // The default label, which setButtonText replaces; the quit label never changes.
        positiveButton.setText("确定");
        positiveButton.setOnClickListener(this);
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    public void setMessage(String text) {
        message.setText(text);
    }

    public void setSubMessage(String text) {
        subMessage.setText(text);
        subMessage.setVisibility(View.VISIBLE);
    }

    public void setButtonText(String text) {
        positiveButton.setText(text);
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes even when no listener is set.
        dismiss();
        if (buttonListener == null) {
            return;
        }
        if (view == positiveButton) {
            buttonListener.onPositiveClick();
        } else {
            buttonListener.onNegativeClick();
        }
    }
}
