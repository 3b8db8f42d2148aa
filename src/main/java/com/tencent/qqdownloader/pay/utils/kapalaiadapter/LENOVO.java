package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** LENOVO models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum LENOVO {
    /**
     * A model gets its own settings only while its constant keeps this exact name.
     */
    _S890, _LENOVO_S890, _LENOVO_A308T, _LENOVO_A390T, _LENOVO_A670T, _LENOVO_A630T, _LENOVO_S720,
    _LENOVO_A789, _LENOVO_A850, _LENOVO_A820, _LENOVO_A278T, _LENOVO_A820T
}
