package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** SONY models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum SONY {
    /**
     * A model gets its own settings only while its constant keeps this exact name.
     */
    _S39H, _LT26II, _LT26I, _MT15I
}
