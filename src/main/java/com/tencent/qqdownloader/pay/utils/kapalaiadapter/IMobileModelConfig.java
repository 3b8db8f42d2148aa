package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** The per-model settings source; ModelConfigApplier is the one in use, called directly. */
public interface IMobileModelConfig {
}
