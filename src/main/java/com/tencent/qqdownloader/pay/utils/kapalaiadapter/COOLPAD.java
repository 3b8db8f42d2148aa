package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** COOLPAD models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum COOLPAD {
    /**
     * The leading underscore keeps names such as _8720 legal, since Java identifiers can't start
     * with a digit.
     */
    _COOLPAD_8297, _COOLPAD_8079, _COOLPAD_7296, _COOLPAD_7295C, _COOLPAD_7295A, _COOLPAD_8076D,
    _COOLPAD7295, _8720, _COOLPAD_7270
}
