/*
 * Interceptor that takes notch data from the factory's device notch source and keeps the base
 * default. Non-exit icons therefore always stay out of the notch-sized band at both edges.
 */
package com.tencent.ysdk.shell.module.icon.impl.floatingviews.notch;

import androidx.annotation.NonNull;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.device.notch.INotch;
import com.tencent.ysdk.shell.libware.device.notch.NotchFactory;

public class DeviceIconViewInterceptor extends AbstractIconViewInterceptor {


    public DeviceIconViewInterceptor(@NonNull YSDKSystem system) {
        super(system);
    }

    protected INotch getINotch() {
        return NotchFactory.getDeviceNotch();
    }
}
