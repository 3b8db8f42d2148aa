package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.framework.common.BaseRet;

/**
 * One anti-addiction instruction told to the game: its type, title, text (msg) and link.
 */
public class AntiAddictRet extends BaseRet {
    /**
     * -1 until an instruction type is set; the strings start empty, not null.
     */
    public int type = -1;
    public String title = "";
    public String url = "";
}
