package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** GIONEE models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum GIONEE {
    /**
     * A model gets its own settings only while its constant keeps this exact name.
     */
    _GN137, _V182
}
