package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/** SAMSUNG models with their own settings in ModelConfigApplier (names as toEnumName makes them). */
public enum SAMSUNG {
    /**
     * The underscore prefix and exact spelling are part of the match, so renaming a constant drops
     * that model back to the defaults.
     */
    _SM_N9002, _GT_N7102, _SM_N9009, _GT_I8552, _GT_S7562I, _GT_I9152, _GT_I8262D, _GT_S7572,
    _GT_I8558, _SM_G7108, _SM_G3502, _SM_G3502U, _SM_G3812, _GT_I9158, _GT_S6352, _GT_I9082I,
    _GT_I9082, _SM_G7106, _GT_I9502, _SM_G3819D, _SCH_I869, _SCH_I879, _SCH_I939, _SCH_I959,
    _SCH_I829, _SCH_N719, _SCH_W2013
}
