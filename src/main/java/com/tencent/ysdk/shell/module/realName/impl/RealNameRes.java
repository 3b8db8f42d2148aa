/*
 * Gathers the string keys used by the real-name UI code under constant names; the class has no
 * behaviour, only protected static final fields, visible to this package and subclasses. They are
 * compile-time constants, so Java copies each value into the classes that use it, and changing a
 * value means recompiling those classes too.
 */
package com.tencent.ysdk.shell.module.realName.impl;

public class RealNameRes {
    /**
     * This key and the next lack the real_name part that every other key here carries.
     */
    protected static final String COM_TENCENT_YSDK_DIALOG_THEME = "com_tencent_ysdk_dialog_theme";
    protected static final String COM_TENCENT_YSDK_IDENTITY_TYPE_STR_ARR = "com_tencent_ysdk_identity_type_str_arr";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_AGREEMENT = "com_tencent_ysdk_real_name_act_agreement";
    /**
     * The value ends in check_box and drops the act part of the constant name, so searching for
     * the value by the constant's wording misses it.
     */
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_AGREEMENT_CHECK = "com_tencent_ysdk_real_name_agreement_check_box";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_BACK = "com_tencent_ysdk_real_name_act_back";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_COMMIT = "com_tencent_ysdk_real_name_act_commit";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_DES1 = "com_tencent_ysdk_real_name_act_des1";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_IDENTITY_NUM = "com_tencent_ysdk_real_name_act_identity_num";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_IDENTITY_NUM_MUST = "com_tencent_ysdk_real_name_act_identity_num_must";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_IDENTITY_TYPE = "com_tencent_ysdk_real_name_act_identity_type";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_IDENTITY_TYPE_MUST = "com_tencent_ysdk_real_name_act_identity_type_must";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_NAME = "com_tencent_ysdk_real_name_act_name";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_ACT_NAME_MUST = "com_tencent_ysdk_real_name_act_name_must";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_AGREEMENT_URL = "com_tencent_ysdk_real_name_agreement_url";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_COMMIT_PROGRESS_MSG = "com_tencent_ysdk_real_name_commit_progress_msg";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DES1_QQ_STR = "com_tencent_ysdk_real_name_des1_qq_str";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DES1_WX_STR = "com_tencent_ysdk_real_name_des1_wx_str";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_CLOSE = "com_tencent_ysdk_real_name_dialog_close";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_CONFIRM = "com_tencent_ysdk_real_name_dialog_confirm";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_IMG_TIPS = "com_tencent_ysdk_real_name_dialog_img_tips";
    /**
     * The constant name ends in MAIN, but the value is just the real_name_dialog stem, which also
     * begins the neighbouring dialog keys, so match it exactly.
     */
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_MAIN = "com_tencent_ysdk_real_name_dialog";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_TIPS = "com_tencent_ysdk_real_name_dialog_tips";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_TIPS_DES = "com_tencent_ysdk_real_name_dialog_tips_des";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DIALOG_TIPS_QQ = "com_tencent_ysdk_real_name_dialog_tips_qq";
    /**
     * The three DRAWABLE constants' values leave out the word drawable: they end in correct, del
     * and must.
     */
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DRAWABLE_CORRECT = "com_tencent_ysdk_real_name_correct";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DRAWABLE_DEL = "com_tencent_ysdk_real_name_del";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_DRAWABLE_MUST = "com_tencent_ysdk_real_name_must";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_MAIN = "com_tencent_ysdk_real_name_main";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_SUCCESS = "com_tencent_ysdk_real_name_success";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_TITLE_COLOR = "com_tencent_ysdk_real_name_title_color";
    /**
     * The next two keys extend this value with _close and _webview, so a prefix search for it
     * finds all three.
     */
    protected static final String COM_TENCENT_YSDK_REAL_NAME_WEBVIEW_DIALOG = "com_tencent_ysdk_real_name_webview_dialog";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_WEBVIEW_DIALOG_CLOSE = "com_tencent_ysdk_real_name_webview_dialog_close";
    protected static final String COM_TENCENT_YSDK_REAL_NAME_WEBVIEW_DIALOG_WEBVIEW = "com_tencent_ysdk_real_name_webview_dialog_webview";
}
