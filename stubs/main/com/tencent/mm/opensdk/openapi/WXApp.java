// Stands in for the WeChat app (on this phone, or on another phone that scans a QR code) and for
// WeChat's sign-in server behind it; not part of the open SDK. The app answers the game the way the
// real one does: it starts the game's WeChat entry Activity (found by the "<appId>://" scheme) with
// the request or answer in the intent, carrying one-time codes that the server issued.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WXApp {
    /** WeChat's sign-in server. */
    public interface Server {
        /** A one-time auth code of account for the game appId. */
        String issueCode(String appId, String account);

        /** Whether the game's server signed these QR sign-in parameters. */
        boolean isSigned(String appId, String nonceStr, String timestamp, String signature);
    }

    private static final String EXTRA_KIND = "wxstandin_kind";
    private static final String EXTRA_CODE = "wxstandin_code";
    private static final String EXTRA_STATE = "wxstandin_state";
    private static final String EXTRA_TRANSACTION = "wxstandin_transaction";
    private static final String EXTRA_MESSAGE_EXT = "wxstandin_message_ext";
    private static final String EXTRA_ERR_CODE = "wxstandin_err_code";

    private static volatile Server sServer;
    /** The account this phone's WeChat app is signed in to; null: not installed. */
    private static volatile String sAccount;
    private static volatile QRAuth sShownQRCode;
    /** The user's choice for the shares that come next: 0 sends, -2 backs out. */
    private static volatile int sShareChoice = 0;
    private static final List<SendMessageToWX.Req> SENT_SHARES = new ArrayList<SendMessageToWX.Req>();

    public static void connect(Server server) {
        sServer = server;
    }

    /** Installs this phone's WeChat app signed in to account; null uninstalls it. */
    public static void install(String account) {
        sAccount = account;
    }

    /** What the user does with the shares that come next: 0 sends them, -2 backs out. */
    public static void chooseForShares(int errCode) {
        sShareChoice = errCode;
    }

    /** The shares the user sent, oldest first. */
    public static synchronized List<SendMessageToWX.Req> getSentShares() {
        return new ArrayList<SendMessageToWX.Req>(SENT_SHARES);
    }

    /** The user opens the game from a WeChat message. */
    public static boolean launchGame(Context context, String appId, String messageExt) {
        Intent intent = entryIntent(context, appId);
        intent.putExtra(EXTRA_KIND, "launch").putExtra(EXTRA_MESSAGE_EXT, messageExt);
        return start(context, intent);
    }

    /** A phone's WeChat signed in to account scans the QR code on screen and the user confirms. */
    public static boolean scanQRCode(final String account) {
        final QRAuth auth = sShownQRCode;
        if (auth == null || sServer == null) {
            return false;
        }
        sShownQRCode = null;
        final String code = sServer.issueCode(auth.appId, account);
        onMain(new Runnable() {
            @Override
            public void run() {
                if (auth.listener != null) {
                    auth.listener.onQrcodeScanned();
                    // Scan and confirmation arrive together at once here, while the real flow
                    // waits for the user to confirm on the scanning phone.
                    auth.listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_OK, code);
                }
            }
        });
        return true;
    }

    private static Intent entryIntent(Context context, String appId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appId + "://"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static boolean start(Context context, Intent intent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (sAccount == null || info == null) {
            return false;
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        context.startActivity(intent);
        return true;
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A QR image drawn from the text (not a scannable code: the stand-in phone "scans" it directly). */
    private static byte[] image(String text) {
        Bitmap bitmap = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 21 * 21; i++) {
            boolean dark = ((text.charAt(i % text.length()) >> (i % 5)) & 1) == 1;
            bitmap.setPixel(i % 21, i / 21, dark ? Color.BLACK : Color.WHITE);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static class Api implements IWXAPI {
        private final Context context;
        private final String appId;

        Api(Context context, String appId) {
            this.context = context.getApplicationContext();
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return sAccount != null;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sAccount != null;
        }

        /** Sign-in: the user confirms in the app, which answers with a code from the server. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendMessageToWX.Req) {
                return share((SendMessageToWX.Req) req);
            }
            if (!(req instanceof SendAuth.Req) || sAccount == null || sServer == null) {
                return false;
            }
            Intent intent = entryIntent(context, appId);
            intent.putExtra(EXTRA_KIND, "auth").putExtra(EXTRA_CODE, sServer.issueCode(appId, sAccount))
                    .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state).putExtra(EXTRA_TRANSACTION, req.transaction);
            return start(context, intent);
        }

        /** Share: the user sends or backs out, and the app answers with the request's transaction. */
        private boolean share(SendMessageToWX.Req req) {
            if (sAccount == null || req.message == null) {
                return false;
            }
            int choice = sShareChoice;
            if (choice == 0) {
                synchronized (WXApp.class) {
                    SENT_SHARES.add(req);
                }
            }
            Intent intent = entryIntent(context, appId);
            intent.putExtra(EXTRA_KIND, "share").putExtra(EXTRA_TRANSACTION, req.transaction)
                    .putExtra(EXTRA_ERR_CODE, choice);
            return start(context, intent);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent == null ? null : intent.getStringExtra(EXTRA_KIND);
            if ("auth".equals(kind)) {
                SendAuth.Resp resp = new SendAuth.Resp();
                // Sign-in always answers errCode 0 here, while the real WeChat app can also answer
                // -2 when the user cancels or -4 when sign-in is denied.
                resp.errCode = 0;
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                resp.lang = Locale.getDefault().toString();
                resp.country = Locale.getDefault().getCountry();
                handler.onResp(resp);
                return true;
            } else if ("share".equals(kind)) {
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            } else if ("launch".equals(kind)) {
                LaunchFromWX.Req req = new LaunchFromWX.Req();
                req.messageExt = intent.getStringExtra(EXTRA_MESSAGE_EXT);
                req.lang = Locale.getDefault().toString();
                req.country = Locale.getDefault().getCountry();
                handler.onReq(req);
                return true;
            }
            return false;
        }
    }

    public static class QRAuth implements IDiffDevOAuth {
        private String appId;
        private OAuthListener listener;

        /** Refused when the server did not sign the parameters; else the QR code shows until scanned. */
        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature,
                            OAuthListener listener) {
            this.appId = appId;
            this.listener = listener;
            final boolean signed = sServer != null && sServer.isSigned(appId, nonceStr, timestamp, signature);
            final byte[] image = image(appId + nonceStr + timestamp);
            if (signed) {
                sShownQRCode = this;
            }
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (QRAuth.this.listener == null) {
                        return;
                    }
                    if (signed) {
                        QRAuth.this.listener.onAuthGotQrcode(null, image);
                    } else {
                        QRAuth.this.listener.onAuthFinish(OAuthErrCode.WechatAuth_Err_NormalErr, null);
                    }
                }
            });
            return signed;
        }

        @Override
        public boolean stopAuth() {
            if (sShownQRCode == this) {
                sShownQRCode = null;
            }
            return true;
        }

        @Override
        public void removeAllListeners() {
            listener = null;
        }
    }
}
