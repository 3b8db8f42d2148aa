// Stands in for the QQ app on the phone and QQ's sign-in server behind it; not part of the connect
// SDK. The app answers a sign-in request with what the server issued (openid, access_token,
// pay_token, expires_in), and a share once it has the picture, as the result intent the game gets
// in onActivityResult.
package com.tencent.tauth;

import android.content.Intent;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class QQApp {
    /** QQ's sign-in server. */
    public interface Server {
        JSONObject signIn(String appId, String account) throws Exception;
    }

    public static final String ACTION_LOGIN = "com.tencent.tauth.standin.LOGIN";
    public static final String ACTION_SHARE = "com.tencent.tauth.standin.SHARE";
    public static final String EXTRA_APP_ID = "qqstandin_appid";
    public static final String EXTRA_SCOPE = "qqstandin_scope";
    public static final String EXTRA_RESULT = "qqstandin_result";
    public static final String EXTRA_ERROR = "qqstandin_error";

    private static volatile Server sServer;
    private static volatile String sAccount;

    /** Installs the QQ app signed in to account; a null account uninstalls it. */
    public static void install(Server server, String account) {
        sServer = server;
        sAccount = account;
    }

    static boolean isInstalled() {
        return sAccount != null;
    }

    /**
     * The user confirms the sign-in or share request in the QQ app: the result for the game's
     * onActivityResult. A share's picture is fetched from its URL; one that can't be fetched fails.
     */
    public static Intent answer(Intent request) {
        Intent data = new Intent();
        try {
            if (ACTION_SHARE.equals(request.getAction())) {
                String imageUrl = request.getStringExtra(Tencent.SHARE_IMAGE_URL);
                InputStream in = new URL(imageUrl).openStream();
                int first = in.read();
                in.close();
                if (first == -1) {
                    throw new IOException("empty picture " + imageUrl);
                }
                data.putExtra(EXTRA_RESULT, new JSONObject().put("imageUrl", imageUrl).toString());
                return data;
            }
            data.putExtra(EXTRA_RESULT, sServer.signIn(request.getStringExtra(EXTRA_APP_ID), sAccount).toString());
        } catch (Exception e) {
            data.putExtra(EXTRA_ERROR, String.valueOf(e));
        }
        return data;
    }
}
