/*
 * Fixed name and UID lists that the memory cleaner consults. The scan skips processes with these
 * UIDs and also skips packages named in the inner list.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

public class MemConstant {

    /**
     * Not read by MemoryAccelerateManager.
     */
    public static final String[] DEFAULT_WHITE_LIST = new String[]{
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.tencent.qqpinyin",
            "com.sohu.inputmethod.sogou",
            "com.baidu.input",
            "com.iflytek.inputmethod"
    };


    /**
     * Copied into each scan's ignore list and also removed from the result before the kill list is
     * built.
     */
    public static final String[] INNER_WHITE_LIST = new String[]{
            "android.process.acore",
            "android.process.media",
            "com.sec.android.widgetapp.favoriteswidget",
            "com.cyanogenmod.trebuchet"
    };

    /**
     * 不需要扫描的uid
     */
    public static final Integer[] SYSTEM_UIDS = new Integer[]{1000, 1001};
}
