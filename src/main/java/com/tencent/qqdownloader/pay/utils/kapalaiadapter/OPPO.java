package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** OPPO models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum OPPO {
    /**
     * Renaming or removing a constant drops that model back to the defaults.
     */
    _R827T, _U707T, _R823T, _R819T, _R815T, _R829T, _R813T, _R821T, _R833T, _R831T
}
