package com.tencent.qqdownloader.pay.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The store app's side: the oldest version that authorises, and the link that opens it to
 * authorise this app (an older one that answers the link updates itself first).
 */
public class VersionUtils {
    private static final String STORE_PACKAGE = "com.tencent.android.qqdownloader";
    private static final int REQUIRED_VERSION = 7000000;

    public static int getRequiredVersion() {
        return REQUIRED_VERSION;
    }

    private static Intent authIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("qqdownloader://auth?caller=" + context.getPackageName()));
        // Restricting the link to the store package means no other app that handles the scheme can
        // answer it.
        intent.setPackage(STORE_PACKAGE);
        return intent;
    }

    /** Whether the installed store app answers the link, and so can update itself and authorise. */
    public static boolean canUpdate(Context context) {
        // False when the store app is missing or does not handle the link.
        return !context.getPackageManager().queryIntentActivities(authIntent(context), 0).isEmpty();
    }

    public static void openUpdate(Context context) {
        Intent intent = authIntent(context);
        // NEW_TASK lets a non-Activity context start it. Without a handler startActivity throws,
        // so check canUpdate() first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
