package com.tencent.ysdk.libware.file;

import android.content.Intent;
import android.os.Bundle;

/**
 * The same Logger under the host-side name: all d/w/e forms are inherited from the shell Logger;
 * only the Bundle and Intent dumps its host-side callers use are added here.
 */
public class Logger extends com.tencent.ysdk.shell.libware.file.Logger {

    /**
     * A null bundle logs one line; an empty bundle logs nothing.
     */
    public static void d(String tag, Bundle bundle) {
        if (bundle == null) {
            d(tag, "bundle is null");
            return;
        }
        for (String key : bundle.keySet()) {
            d(tag, key + " = " + bundle.get(key));
        }
    }

    /**
     * Logs the intent itself, then its extras under the YSDK tag.
     */
    public static void d(Intent intent) {
        d(String.valueOf(intent));
        if (intent != null) {
            d("YSDK", intent.getExtras());
        }
    }
}
