package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** ALPS models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum ALPS {
    /**
     * A model gets its own settings only while its constant keeps this exact name.
     */
    _U701, _R801, _R811
}
