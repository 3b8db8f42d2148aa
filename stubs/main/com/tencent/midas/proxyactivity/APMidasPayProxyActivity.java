// Stands in for the billing SDK's (com.tencent.midas) pay screen Activity, declared in the manifest.
package com.tencent.midas.proxyactivity;

import android.app.Activity;
import android.os.Bundle;

/** The stand-in answers every order through its callback, so this screen closes at once. */
public class APMidasPayProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
