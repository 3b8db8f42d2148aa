package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * Result of a wake-up intent (the game launched from a platform app), from its extras.
 */
public class WakeupRet extends BaseRet {
    /**
     * All fields start empty rather than null until filled from the extras.
     */
    public String open_id = "";
    public String media_tag_name = "";
    public String messageExt = "";
    public String lang = "";
    public String country = "";
}
