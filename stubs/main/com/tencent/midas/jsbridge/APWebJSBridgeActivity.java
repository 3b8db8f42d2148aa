// Stands in for the billing SDK's (com.tencent.midas) web pay page Activity, declared in the manifest.
package com.tencent.midas.jsbridge;

import android.app.Activity;
import android.os.Bundle;

/** The stand-in answers every order through its callback, so this screen closes at once. */
public class APWebJSBridgeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
