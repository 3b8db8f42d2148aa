package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** HTC models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum HTC {
    /**
     * ModelConfigApplier gives "HTC T328w" its own settings through _HTC_T328W, the constant in
     * this list.
     */
    _HTC_T528T, _HTC_T328W, _HTC_D816W, _HTC_T328D, _HTC_T328T, _HTC_T528W, _HTC_T528D,
    _HTC_INCREDIBLE_S, _HTC_EVO_3D_X515M
}
