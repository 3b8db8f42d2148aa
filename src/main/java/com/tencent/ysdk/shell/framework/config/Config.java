/*
 * Loads the config file lazily on the first read and caches it for the process. The string, int
 * and switch readers all share one trimmed lookup that falls back to the caller's default. The
 * first read needs YSDKSystem's application context to be set, because only IOException is caught
 * around the load.
 */
package com.tencent.ysdk.shell.framework.config;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from the game's assets/ysdkconf.ini (java.util.Properties format, values trimmed).
 * An absent or empty key gives the caller's default.
 */
public class Config {
    private static final String LOG_TAG = "YSDK_CONFIG";
    private static final String CONFIG_FILE = "ysdkconf.ini";

    private static Properties sProperties;

    /**
     * Synchronized so that concurrent first reads load the file only once. A missing or unreadable
     * file is logged and cached as an empty Properties, so later reads do not retry and every key
     * gives its default.
     */
    private static synchronized Properties getProperties() {
        if (sProperties == null) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = YSDKSystem.getInstance().getApplicationContext().getAssets().open(CONFIG_FILE);
                properties.load(in);
                Logger.d(LOG_TAG, CONFIG_FILE + " read: " + properties.stringPropertyNames());
            } catch (IOException e) {
                Logger.e(LOG_TAG, "no " + CONFIG_FILE + ": " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            sProperties = properties;
        }
        return sProperties;
    }

    public static String readConfig(String key, String defaultValue) {
        String value = getProperties().getProperty(key);
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        return value.trim();
    }

    /**
     * An absent key round-trips the default through a string: default 5 becomes "5", then 5 again.
     * A value such as "abc" is logged and yields the default.
     */
    public static int readConfig(String key, int defaultValue) {
        try {
            return Integer.parseInt(readConfig(key, String.valueOf(defaultValue)));
        } catch (NumberFormatException e) {
            Logger.e(LOG_TAG, key + " is not a number");
            return defaultValue;
        }
    }

    /** "true" or "1" turns a switch on, any other configured value turns it off. */
    public static boolean isSwitchEnabled(String key, boolean defaultValue) {
        // The empty fallback lets an absent or blank key be told apart from a configured value.
        String value = readConfig(key, "");
        if (value.length() == 0) {
            return defaultValue;
        }
        // Case is ignored only for "true". So "TRUE" and "1" turn the switch on, while "yes" or
        // "01" turn it off.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
