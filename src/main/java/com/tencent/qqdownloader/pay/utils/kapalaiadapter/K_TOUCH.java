package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** No K-TOUCH model has its own settings yet, so every lookup in ModelConfigApplier misses. */
public enum K_TOUCH {
}
