package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** ZTE models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum ZTE {
    /**
     * A model gets its own settings only while its constant keeps this exact name.
     */
    _ZTE_V889D
}
