/*
 * Holds the QR image, tip text and spinner of the login layout, found by resource name through
 * Res. The presenter shows and hides them as login progresses. Two flags track what is visible, so
 * repeated show or hide calls do nothing. showScannedInfo and hideQRCode act only while a QR image
 * is shown.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.ysdk.shell.libware.ui.res.Res;

public class QRCodeView {

    private boolean isQRCodeShowing;
    private boolean isLoadingShowing;

    private ImageView qrCodeIm;
    private TextView tipsTv;
    private ProgressBar loadingIm;

    private QRCodePresenter qrCodePresenter;

    /**
     * The activity must already contain these ids; otherwise findViewById returns null and later
     * calls throw.
     */
    public QRCodeView(QRCodePresenter qrCodePresenter) {
        Activity activity = qrCodePresenter.getActivity();

        final Resources res = activity.getResources();
        final String packageName = activity.getPackageName();
        qrCodeIm = activity.findViewById(Res.id(res,"com_tencent_ysdk_qrCodeIm", packageName));
        tipsTv = activity.findViewById(Res.id(res,"com_tencent_ysdk_tipsTv", packageName));
        loadingIm = activity.findViewById(Res.id(res,"com_tencent_ysdk_loadingIm", packageName));
    }

    public void showLoading() {

        if (isLoadingShowing) {
            return;
        }

        this.isLoadingShowing = true;
        loadingIm.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {

        if (!isLoadingShowing) {
            return;
        }

        this.isLoadingShowing = false;
        // INVISIBLE keeps the spinner's layout space, so the other widgets do not shift.
        loadingIm.setVisibility(View.INVISIBLE);

    }

    public void showQRCode(byte[] bytes) {

        // A second QR image is ignored until hideQRCode clears the flag.
        if (isQRCodeShowing || bytes == null) {
            return;
        }
        qrCodeIm.setVisibility(View.VISIBLE);
        // decodeByteArray returns null for undecodable bytes, which clears the image while the
        // flag is still set.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        qrCodeIm.setImageBitmap(bitmap);
        isQRCodeShowing = true;
        tipsTv.setText("请用手机微信扫描二维码登录");
    }

    public void showScannedInfo() {

        if (!isQRCodeShowing) {
            return;
        }

        tipsTv.setText("请在手机上完成授权操作");

    }

    public void hideQRCode() {

        if (!isQRCodeShowing) {
            return;
        }

        this.isQRCodeShowing = false;
        qrCodeIm.setVisibility(View.INVISIBLE);
        // Clears the tip so no scan instruction remains after the code is hidden.
        tipsTv.setText("");
    }
}
