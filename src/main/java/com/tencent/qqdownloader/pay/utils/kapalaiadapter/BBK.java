package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** BBK models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum BBK {
    /**
     * Renaming or removing a constant drops that model back to the defaults.
     */
    _VIVO_S11T, _VIVO_S9, _VIVO_S7, _VIVO_Y11, _VIVO_S7T, _VIVO_Y11I_T, _VIVO_Y17T, _VIVO_Y3T,
    _VIVO_Y15T, _VIVO_Y20T, _VIVO_Y19T, _VIVO_X1ST, _VIVO_Y13
}
