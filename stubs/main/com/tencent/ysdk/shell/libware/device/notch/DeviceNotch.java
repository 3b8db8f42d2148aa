/*
 * Stand-in for the phone makers' own notch APIs (pre-Android P vendor interfaces): those live in
 * each vendor's system image, not in any library, so this build has none and always answers
 * "no notch".
 */
package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;
import android.graphics.Rect;

class DeviceNotch implements INotch {

    @Override
    public NotchInfo getNotchInfo(Activity activity) {
        return new NotchInfo(false, new Rect());
    }
}
