/*
 * Each call creates a new INotch, one method per source of notch data.
 */
package com.tencent.ysdk.shell.libware.device.notch;

public class NotchFactory {

    public static INotch getAndroidPNotch() {
        return new AndroidPNotch();
    }

    public static INotch getDeviceNotch() {
        return new DeviceNotch();
    }
}
