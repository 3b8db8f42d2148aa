/*
 * Contract for reading an activity's notch as a NotchInfo.
 */
package com.tencent.ysdk.shell.libware.device.notch;

import android.app.Activity;

public interface INotch {

    NotchInfo getNotchInfo(Activity activity);
}
