/*
 * Checks permissions with checkCallingOrSelfPermission. checkPermissions returns true only when
 * every name is non-empty and granted, and false for a null or empty array. The helpers pass fixed
 * permission names to it.
 */
package com.tencent.ysdk.shell.libware.apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 *
 * 描述：权限相关的
 */
public class PermissionUtils {

    private PermissionUtils() {

    }

    /**
     * Stops at the first empty or denied name. checkCallingOrSelfPermission also accepts a
     * permission held by the calling process during an IPC call.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String perm : permissions) {
            if (TextUtils.isEmpty(perm)) {
                return false;
            }
            int res = context.checkCallingOrSelfPermission(perm);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查应用是否具有READ_PHONE_STATE权限
     */
    public static boolean hasReadPhoneStatePermission(Context context) {
        String perm = "android.permission.READ_PHONE_STATE";
        return checkPermissions(context, perm);
    }


    /**
     * 检查READ_EXTERNAL_STORAGE 和 WRITE_EXTERNAL_STORAGE两个权限
     *
     * @return true 拥有权限或者版本不支持检测
     */
    public static boolean hasReadWriteExternalPermission(Context context) {
        if (context == null) {
            return false;
        }
        // Only API levels from JELLY_BEAN up to below Q are checked. Outside that range the method
        // returns true without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            String[] perms = new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
            };
            return checkPermissions(context, perms);
        }
        return true;
    }

    /**
     * 检查应用是否具有ACCESS_NETWORK_STATE权限
     */
    public static boolean hasAccessNetworkStatePermission(Context context) {
        if (context == null) {
            return false;
        }
        String perm = "android.permission.ACCESS_NETWORK_STATE";
        return checkPermissions(context, perm);
    }
}
