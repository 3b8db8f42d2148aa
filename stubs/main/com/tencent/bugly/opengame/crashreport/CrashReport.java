// Stands in for the crash-report SDK's entry class: it installs an uncaught-exception handler that
// asks the game's callback for its extra message and data, keeps the crash record (as the SDK
// would before uploading it) and hands the exception on to the handler that was there before.
package com.tencent.bugly.opengame.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CrashReport {
    /** One crash as it would be uploaded. */
    public static class Record {
        public String appId;
        public String userId;
        public String appVersion;
        public String appChannel;
        public String errorType;
        public String errorMessage;
        public Map<String, String> extraMessages;
        public byte[] extraData;
    }

    public static class UserStrategy {
        private String appPackageName;
        private String appVersion;
        private String appChannel;
        private long appReportDelay;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppChannel(String appChannel) {
            this.appChannel = appChannel;
        }

        public void setAppReportDelay(long appReportDelay) {
            this.appReportDelay = appReportDelay;
        }

        public void setCrashHandleCallback(CrashHandleCallback crashHandleCallback) {
            this.crashHandleCallback = crashHandleCallback;
        }
    }

    /** Asked at crash time for the extra fields of the record; crashType 0 is a Java crash. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                                                      String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                                                       String errorStack) {
            return null;
        }
    }

    private static final List<Record> RECORDS = new ArrayList<Record>();
    private static volatile String sAppId;
    private static volatile String sUserId;
    private static volatile UserStrategy sStrategy;

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug,
                                                    UserStrategy strategy) {
        sAppId = appId;
        sStrategy = strategy;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                record(e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    /** The crashes recorded so far, oldest first. */
    public static synchronized List<Record> getRecords() {
        return new ArrayList<Record>(RECORDS);
    }

    private static void record(Throwable e) {
        UserStrategy strategy = sStrategy;
        Record record = new Record();
        record.appId = sAppId;
        record.userId = sUserId;
        record.errorType = e.getClass().getName();
        record.errorMessage = e.getMessage();
        String stack = Log.getStackTraceString(e);
        if (strategy != null) {
            record.appVersion = strategy.appVersion;
            record.appChannel = strategy.appChannel;
            if (strategy.crashHandleCallback != null) {
                record.extraMessages = strategy.crashHandleCallback.onCrashHandleStart(0, record.errorType,
                        record.errorMessage, stack);
                record.extraData = strategy.crashHandleCallback.onCrashHandleStart2GetExtraDatas(0, record.errorType,
                        record.errorMessage, stack);
            }
        }
        synchronized (CrashReport.class) {
            RECORDS.add(record);
        }
    }
}
