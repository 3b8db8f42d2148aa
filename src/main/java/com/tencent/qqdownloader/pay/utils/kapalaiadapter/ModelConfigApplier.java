/*
 * Applies per-device overrides to the static fields of AdapterConfig, with one method per
 * manufacturer enum. Each method turns the raw model name into a constant name with toEnumName,
 * looks it up with that enum's valueOf, and switches on the result. A name that does not match, or
 * a null name, is caught, and the method returns without writing anything. A matching case clears
 * use-default flags, writes indexes 0 and 1 of the value arrays, or turns off a feature flag.
 * Every flag write in the file sets false, so repeated calls only add overrides and never restore
 * defaults. Instances hold no state of their own; all effects land in AdapterConfig, shared by
 * whoever reads it.
 */
package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

public class ModelConfigApplier implements IMobileModelConfig {
    /**
     * Holds the object handed out by getInstance and stays null until the first call. Because the
     * field is public, other code can replace it, and getInstance then returns the replacement; if
     * it is set back to null, the next call builds a new applier.
     */
    public static ModelConfigApplier instance;

    /**
     * Lazily creates the shared applier under the class lock, so concurrent first calls build one
     * object between them. The reference is copied to a local while the lock is still held and
     * returned after the lock is released. The class has no instance fields, so any instance
     * behaves the same; the methods act only on static AdapterConfig state.
     */
    public static ModelConfigApplier getInstance() {
        ModelConfigApplier modelConfigApplier;
        synchronized (ModelConfigApplier.class) {
            if (instance == null) {
                instance = new ModelConfigApplier();
            }
            modelConfigApplier = instance;
        }
        return modelConfigApplier;
    }

    // Turns a model name such as "GT-I9082" into its enum constant name "_GT_I9082".
    public String toEnumName(String model) {
        // Each single hyphen or whitespace character becomes an underscore, letters are
        // upper-cased, and an underscore is prefixed; for example "HTC EVO 3D X515m" gives
        // "_HTC_EVO_3D_X515M". The prefix lets names that begin with a digit, such as "8720" or
        // "2013022", form legal constant names. Other characters pass through unchanged, and runs
        // of separators are not collapsed, so "GT--I9082" gives "_GT__I9082". A null model throws
        // NullPointerException here.
        return new StringBuffer("_").append(model.replaceAll("[-\\s]", "_").toUpperCase())
                .toString();
    }

    /**
     * Applies overrides for the Samsung model whose converted name matches a SAMSUNG constant
     * exactly. Only the fields named in the matching case are written; all others keep whatever
     * values AdapterConfig already held.
     */
    public void applySamsungConfig(String modelName) {
        // Starts as null, but the catch below returns before the switch, so the switch never
        // receives null.
        SAMSUNG model = null;
        try {
            // valueOf throws IllegalArgumentException when no constant has this exact name, and a
            // null modelName fails earlier, inside toEnumName, with NullPointerException. Catching
            // Exception turns both into a silent return that leaves AdapterConfig untouched.
            model = SAMSUNG.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        // Every case ends in return, so one branch runs and no case falls through into the next.
        // Cases write indexes 0 and 1 of primaryValues and secondaryValues, so those arrays need
        // at least two elements or the write throws ArrayIndexOutOfBoundsException.
        switch (model) {
            case _SM_N9002:
                // _SM_N9002 changes only the primary group: useDefaultSecondaryValues and
                // secondaryValues are left as they were.
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _GT_N7102:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 0;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            // Worked case: "SM-N9009" converts to "_SM_N9009" and leaves primaryValues at {0, 0}
            // and secondaryValues at {8, 0}, with both use-default flags cleared.
            case _SM_N9009:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _GT_I8552:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _GT_S7562I:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 5;
                return;
            case _GT_I9152:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _GT_I8262D:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _GT_S7572:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _GT_I8558:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _SM_G7108:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 8;
                return;
            case _SM_G3502:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _SM_G3502U:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _SM_G3812:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _GT_I9158:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _GT_S6352:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            // _GT_I9082I is a different constant from _GT_I9082 below, because valueOf needs an
            // exact match: "GT-I9082i" upper-cases to "_GT_I9082I" and lands here. This case
            // writes only the secondary group, while _GT_I9082 also clears the primary default and
            // zeroes primaryValues.
            case _GT_I9082I:
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _GT_I9082:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            // Like _GT_I9082I, this case leaves useDefaultPrimaryValues and primaryValues
            // untouched and sets secondaryValues to {8, 0}.
            case _SM_G7106:
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _GT_I9502:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _SM_G3819D:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _SCH_I869:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _SCH_I879:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            // _SCH_I939 is the SCH case that skips the primary group, unlike its SCH neighbours,
            // which override both groups.
            case _SCH_I939:
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _SCH_I959:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _SCH_I829:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _SCH_N719:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            case _SCH_W2013:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                // Here the secondary flag is cleared after the primary values, unlike in the
                // neighbouring cases. No case reads these fields, so the final state matches the
                // other {0, 0} and {8, 0} cases.
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 0;
                return;
            // Any SAMSUNG constant without a case above reaches here and changes nothing.
            default:
                return;
        }
    }

    /**
     * Uses the same lookup scheme as applySamsungConfig, but some cases also turn off
     * secondFeatureEnabled and zero extraValues[1].
     */
    public void applyHtcConfig(String modelName) {
        HTC model = null;
        try {
            // The lookup compares the converted name exactly, and conversion upper-cases every
            // letter, so every constant is spelled in upper case.
            model = HTC.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _HTC_T528T:
                // Clearing secondFeatureEnabled is the only change for _HTC_T528T, so the primary,
                // secondary and extra values stay as they were.
                AdapterConfig.secondFeatureEnabled = false;
                return;
            case _HTC_T328W:
                AdapterConfig.secondFeatureEnabled = false;
                AdapterConfig.useDefaultPrimaryValues = false;
                // _HTC_T328W is the one HTC case that overrides both groups, leaving primaryValues
                // at {0, 7}, secondaryValues at {7, 7} and extraValues[1] at 0.
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 7;
                AdapterConfig.secondaryValues[0] = 7;
                AdapterConfig.secondaryValues[1] = 7;
                // Only index 1 of extraValues is written anywhere in this class, so extraValues
                // needs at least two elements and index 0 is never changed here.
                AdapterConfig.extraValues[1] = 0;
                return;
            case _HTC_D816W:
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 7;
                AdapterConfig.secondaryValues[1] = 7;
                AdapterConfig.extraValues[1] = 0;
                return;
            case _HTC_T328D:
                AdapterConfig.secondFeatureEnabled = false;
                // _HTC_T328D differs from _HTC_T328W: it leaves the primary group alone and sets
                // secondaryValues to {8, 7}.
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 7;
                AdapterConfig.extraValues[1] = 0;
                return;
            case _HTC_T328T:
                AdapterConfig.secondFeatureEnabled = false;
                return;
            case _HTC_T528W:
                AdapterConfig.secondFeatureEnabled = false;
                return;
            case _HTC_T528D:
                // _HTC_T528D makes the same secondary and extra writes as _HTC_T328D, but it keeps
                // secondFeatureEnabled as it was.
                AdapterConfig.useDefaultSecondaryValues = false;
                AdapterConfig.secondaryValues[0] = 8;
                AdapterConfig.secondaryValues[1] = 7;
                AdapterConfig.extraValues[1] = 0;
                return;
            // Spaces become underscores, so "HTC Incredible S" converts to "_HTC_INCREDIBLE_S" and
            // matches this case.
            case _HTC_INCREDIBLE_S:
                AdapterConfig.secondFeatureEnabled = false;
                return;
            case _HTC_EVO_3D_X515M:
                AdapterConfig.secondFeatureEnabled = false;
                return;
            default:
                return;
        }
    }

    /**
     * Only the MOTOROLA lookup runs. Its result is discarded and any exception is swallowed, so no
     * AdapterConfig field changes, whatever modelName holds.
     */
    public void applyMotorolaConfig(String modelName) {
        try {
            MOTOROLA.valueOf(toEnumName(modelName));
        } catch (Exception e) {
        }
    }

    /**
     * Huawei overrides touch only the primary group. Every case clears useDefaultPrimaryValues and
     * sets primaryValues[0] to 0, with index 1 chosen per model.
     */
    public void applyHuaweiConfig(String modelName) {
        HUAWEI model = null;
        try {
            model = HUAWEI.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _H30_U10:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            // "HUAWEI G610-U00" converts to "_HUAWEI_G610_U00" and matches here with primaryValues
            // {0, 3}; the space and the hyphen both become underscores.
            case _HUAWEI_G610_U00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _HUAWEI_G610_C00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _H30_T10:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _HUAWEI_Y321_C00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 5;
                return;
            case _HUAWEI_G520_0000:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _HUAWEI_G750_T00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _H30_T00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _HUAWEI_P6_C00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _HUAWEI_Y320_T00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 5;
                return;
            case _HUAWEI_U8825D:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 5;
                return;
            // _HUAWEI_Y511_T00 is the only Huawei case that sets primaryValues[1] to 0; the others
            // use 1, 3 or 5.
            case _HUAWEI_Y511_T00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _HUAWEI_G610_T11:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _HUAWEI_A199:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 5;
                return;
            case _HUAWEI_C8813D:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 3;
                return;
            case _HUAWEI_Y325_T00:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Handles a single ZTE model; every other ZTE constant falls to default and changes nothing.
     */
    public void applyZteConfig(String modelName) {
        ZTE model = null;
        try {
            model = ZTE.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _ZTE_V889D:
                // Only secondFeatureEnabled changes for _ZTE_V889D; no value array is touched.
                AdapterConfig.secondFeatureEnabled = false;
                return;
            default:
                return;
        }
    }

    /**
     * Only the HISENSE lookup runs, with its result discarded and failures swallowed, so no
     * AdapterConfig field changes.
     */
    public void applyHisenseConfig(String modelName) {
        try {
            HISENSE.valueOf(toEnumName(modelName));
        } catch (Exception e) {
        }
    }

    /**
     * The Xiaomi cases vary more than most: one disables firstFeatureEnabled, and one sets both
     * primary indexes to 3.
     */
    public void applyXiaomiConfig(String modelName) {
        XIAOMI model = null;
        try {
            model = XIAOMI.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _HM_NOTE_1TD:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _MI_1S:
                // _MI_1S is the only case in this class that clears firstFeatureEnabled, and it
                // leaves every value array unchanged.
                AdapterConfig.firstFeatureEnabled = false;
                return;
            case _HM_1SC:
                AdapterConfig.useDefaultPrimaryValues = false;
                // _HM_1SC sets primaryValues to {3, 3}, the only Xiaomi case with a nonzero index
                // 0.
                AdapterConfig.primaryValues[0] = 3;
                AdapterConfig.primaryValues[1] = 3;
                return;
            // "2013022", a name made only of digits, converts to "_2013022"; the underscore prefix
            // is what makes it a legal constant.
            case _2013022:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Only the MEIZU lookup runs, with its result discarded and failures swallowed, so no
     * AdapterConfig field changes.
     */
    public void applyMeizuConfig(String modelName) {
        try {
            MEIZU.valueOf(toEnumName(modelName));
        } catch (Exception e) {
        }
    }

    /**
     * All three Alps cases write the same state: the primary default is cleared and primaryValues
     * becomes {0, 1}.
     */
    public void applyAlpsConfig(String modelName) {
        ALPS model = null;
        try {
            model = ALPS.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _U701:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R801:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R811:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Only the K_TOUCH lookup runs, with its result discarded and failures swallowed, so no
     * AdapterConfig field changes.
     */
    public void applyKTouchConfig(String modelName) {
        try {
            K_TOUCH.valueOf(toEnumName(modelName));
        } catch (Exception e) {
        }
    }

    /**
     * Coolpad cases touch only the primary group, and each one clears useDefaultPrimaryValues.
     */
    public void applyCoolpadConfig(String modelName) {
        COOLPAD model = null;
        try {
            model = COOLPAD.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _COOLPAD_8297:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _COOLPAD_8079:
                AdapterConfig.useDefaultPrimaryValues = false;
                // _COOLPAD_8079 and _COOLPAD_8076D use {2, 2}; the other Coolpad cases use {0, 1},
                // except _COOLPAD_7270, which uses {0, 6}.
                AdapterConfig.primaryValues[0] = 2;
                AdapterConfig.primaryValues[1] = 2;
                return;
            case _COOLPAD_7296:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _COOLPAD_7295C:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _COOLPAD_7295A:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _COOLPAD_8076D:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 2;
                AdapterConfig.primaryValues[1] = 2;
                return;
            // _COOLPAD7295 has no underscore after the brand because conversion keeps the name's
            // own spacing: "Coolpad7295" gives "_COOLPAD7295", while "Coolpad 7295" gives
            // "_COOLPAD_7295", which has no case here.
            case _COOLPAD7295:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            // _8720 comes from a digits-only name such as "8720".
            case _8720:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _COOLPAD_7270:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 6;
                return;
            default:
                return;
        }
    }

    /**
     * Lenovo cases touch only the primary group, and each clears useDefaultPrimaryValues.
     */
    public void applyLenovoConfig(String modelName) {
        LENOVO model = null;
        try {
            model = LENOVO.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            // _S890 and _LENOVO_S890 are separate constants that set the same state, so both
            // "S890" and "Lenovo S890" reach {0, 1}.
            case _S890:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_S890:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A308T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A390T:
                AdapterConfig.useDefaultPrimaryValues = false;
                // _LENOVO_A390T and _LENOVO_A278T are the Lenovo cases that set {2, 2}; all the
                // others set {0, 1}.
                AdapterConfig.primaryValues[0] = 2;
                AdapterConfig.primaryValues[1] = 2;
                return;
            case _LENOVO_A670T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A630T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_S720:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A789:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A850:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A820:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LENOVO_A278T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 2;
                AdapterConfig.primaryValues[1] = 2;
                return;
            // _LENOVO_A820T is matched separately from _LENOVO_A820 because valueOf compares the
            // whole name; both give {0, 1}.
            case _LENOVO_A820T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Every BBK case sets primaryValues to {0, 1}, and four of them also clear
     * thirdFeatureEnabled.
     */
    public void applyBbkConfig(String modelName) {
        BBK model = null;
        try {
            model = BBK.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _VIVO_S11T:
                // Among the BBK cases, thirdFeatureEnabled is cleared only for _VIVO_S11T,
                // _VIVO_S7T, _VIVO_Y3T and _VIVO_X1ST.
                AdapterConfig.thirdFeatureEnabled = false;
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_S9:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_S7:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y11:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_S7T:
                AdapterConfig.thirdFeatureEnabled = false;
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            // "vivo Y11i T" and "vivo Y11i-T" both convert to "_VIVO_Y11I_T", because a space and
            // a hyphen map to the same underscore.
            case _VIVO_Y11I_T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y17T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y3T:
                AdapterConfig.thirdFeatureEnabled = false;
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y15T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y20T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y19T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_X1ST:
                AdapterConfig.thirdFeatureEnabled = false;
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _VIVO_Y13:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * One Sony case sets the primary group; the rest only turn off secondFeatureEnabled.
     */
    public void applySonyConfig(String modelName) {
        SONY model = null;
        try {
            model = SONY.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _S39H:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _LT26II:
                // _LT26II and _LT26I are matched exactly, so "LT26ii" and "LT26i" reach different
                // cases, even though both only clear secondFeatureEnabled.
                AdapterConfig.secondFeatureEnabled = false;
                return;
            case _LT26I:
                AdapterConfig.secondFeatureEnabled = false;
                return;
            case _MT15I:
                AdapterConfig.secondFeatureEnabled = false;
                return;
            default:
                return;
        }
    }

    /**
     * Oppo cases touch only the primary group, and each clears useDefaultPrimaryValues.
     */
    public void applyOppoConfig(String modelName) {
        OPPO model = null;
        try {
            model = OPPO.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            // _R827T, _R829T and _R833T set primaryValues to {0, 0}; the other Oppo cases set {0,
            // 1}.
            case _R827T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _U707T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R823T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R819T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R815T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R829T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _R813T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R821T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _R833T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 0;
                return;
            case _R831T:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Both Gionee cases clear the primary default and set primaryValues to {0, 1}.
     */
    public void applyGioneeConfig(String modelName) {
        GIONEE model = null;
        try {
            model = GIONEE.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            case _GN137:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            case _V182:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 1;
                return;
            default:
                return;
        }
    }

    /**
     * Yulong cases either set the primary group or only turn off thirdFeatureEnabled.
     */
    public void applyYulongConfig(String modelName) {
        YULONG model = null;
        try {
            model = YULONG.valueOf(toEnumName(modelName));
        } catch (Exception e) {
            return;
        }
        switch (model) {
            // applyCoolpadConfig has no case for this name, so a caller gets primaryValues {0, 6}
            // for it only by routing the name here.
            case _COOLPAD_5950:
                AdapterConfig.useDefaultPrimaryValues = false;
                AdapterConfig.primaryValues[0] = 0;
                AdapterConfig.primaryValues[1] = 6;
                return;
            case _5860A:
                // The digit-named Yulong cases only clear thirdFeatureEnabled and leave every
                // value array unchanged.
                AdapterConfig.thirdFeatureEnabled = false;
                return;
            case _8022:
                AdapterConfig.thirdFeatureEnabled = false;
                return;
            case _8060:
                AdapterConfig.thirdFeatureEnabled = false;
                return;
            case _8020:
                AdapterConfig.thirdFeatureEnabled = false;
                return;
            default:
                return;
        }
    }
}
