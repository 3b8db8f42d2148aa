package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** XIAOMI models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum XIAOMI {
    /**
     * The underscore lets _2013022 be a constant, since Java identifiers can't start with a digit.
     */
    _HM_NOTE_1TD, _MI_1S, _HM_1SC, _2013022
}
