package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The game hears each anti-addiction instruction here.
 */
public interface AntiAddictListener {
    /**
     * Receives one instruction; its type, title, msg and url describe it.
     */
    void onInstructionNotify(AntiAddictRet ret);
}
