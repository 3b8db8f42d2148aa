package com.tencent.ysdk.shell.libware.device;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Device facts for stat and report parameters. */
public class DeviceUtils {

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getOrientation(Context context) {
        // Returns 1 for portrait or 2 for landscape, or 0 if the configuration sets neither.
        return context.getResources().getConfiguration().orientation;
    }

    public static String getAndroidId(Context context) {
        // Settings.Secure.getString can return null. It is mapped to "" so callers can concatenate
        // the result without a null check.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** No separate copy is kept on external storage, so this is the system's Android id. */
    public static String getAndroidIdInSdCard(Context context) {
        return getAndroidId(context);
    }

    /** The device id used as QIMEI: derived from the Android id, stable for this install. */
    public static String getQImei() {
        // Uses the SDK's application context, so YSDKSystem must hold one before the first call.
        return getAndroidId(YSDKSystem.getInstance().getApplicationContext());
    }

    /** The 36-character form of the QIMEI. */
    public static String getQImei36() {
        // nameUUIDFromBytes is deterministic: the same Android id always gives the same UUID. The
        // result is 32 hex digits plus 4 hyphens.
        return UUID.nameUUIDFromBytes(getQImei().getBytes(StandardCharsets.UTF_8)).toString();
    }

    /** The advertising id needs the vendor's id service, which this build has none of. */
    public static String getOAID() {
        return "";
    }

    /** Up to two IMEIs (slots 0 and 1); null for a slot that can't be read. */
    public static String[] getImeis(Context context) {
        // getImei throws SecurityException without the phone-state permission. It is caught per
        // slot, so one failing slot does not lose the other.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] imeis = new String[2];
        for (int slot = 0; slot < imeis.length; slot++) {
            try {
                imeis[slot] = tm.getImei(slot);
            } catch (RuntimeException e) {
                imeis[slot] = null;
            }
        }
        return imeis;
    }

    public static String getImsi(Context context) {
        try {
            // A missing permission or a missing SIM both come back as "", never null.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The Wi-Fi interface's hardware address, or null when there is none to read. */
    public static String getLocalMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is read. If that interface does not exist, the result
            // is null.
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // The mask gives the byte's 0..255 value, so -92 prints as "a4". Colons go only
                // between bytes, as in "aa:bb:cc:dd:ee:ff".
                sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context context) {
        // Report parameters get "" instead of null.
        String mac = getLocalMacAddress(context);
        return mac == null ? "" : mac;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Physical display size as "width*height". */
    public static String getAbsolutelyResolution(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.x + "*" + size.y;
    }

    public static int getDpi(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.densityDpi;
    }

    public static String getCPUArchitecture() {
        // The first ABI in the list is the one the device prefers most. If the list is empty, the
        // result is "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static boolean getIs64bit() {
        // This describes the device, so it is true even when the current process runs as 32-bit.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static String getCpuName() {
        return Build.HARDWARE;
    }

    public static int getCpuCoreNumber() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** Device part of a CGI report, as "k=v&k=v". */
    public static String getDeviceInfoForCgiReport(Context context) {
        // Values are inserted without URL encoding, for example
        // "model=M1&os=13&resolution=1080*2340&dpi=420".
        return "model=" + getModel() + "&os=" + getSystemVersion() + "&resolution="
                + getAbsolutelyResolution(context) + "&dpi=" + getDpi(context);
    }
}
