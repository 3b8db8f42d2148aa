package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** No MOTOROLA model has its own settings yet, so every lookup in ModelConfigApplier misses. */
public enum MOTOROLA {
}
