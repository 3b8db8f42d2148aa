package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** YULONG models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum YULONG {
    /**
     * The underscore lets names such as _8022 be constants, since Java identifiers can't start
     * with a digit.
     */
    _COOLPAD_5950, _5860A, _8022, _8060, _8020
}
