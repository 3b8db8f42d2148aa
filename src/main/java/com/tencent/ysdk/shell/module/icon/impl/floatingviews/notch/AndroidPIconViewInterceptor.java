/*
 * Interceptor that takes notch data from the factory's Android P source and turns on
 * isAroundNotch. Non-exit icons may then sit beside the notch instead of being held out of a full
 * band.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchFactory;

public class AndroidPIconViewInterceptor extends AbstractIconViewInterceptor {

    public AndroidPIconViewInterceptor(@NonNull YSDKSystem system) {
        super(system);
    }

    protected INotch getINotch() {
        return NotchFactory.getAndroidPNotch();
    }

    @Override
    protected boolean isAroundNotch() {
        return true;
    }

}
