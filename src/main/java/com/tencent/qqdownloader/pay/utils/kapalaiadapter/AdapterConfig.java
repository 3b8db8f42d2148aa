package com.tencent.qqdownloader.pay.utils.kapalaiadapter;

/**
 * Settings that ModelConfigApplier overrides per device model. The flags start true (defaults in
 * use, features on); the arrays are read only while the matching useDefault flag is false.
 */
public class AdapterConfig {
    /**
     * Static and process-wide, so each override lasts until the next one.
     */
    public static boolean useDefaultPrimaryValues = true;
    public static boolean useDefaultSecondaryValues = true;
    public static boolean firstFeatureEnabled = true;
    public static boolean secondFeatureEnabled = true;
    public static boolean thirdFeatureEnabled = true;
    /**
     * Each array holds two ints, zero until a model's settings fill them.
     */
    public static int[] primaryValues = new int[2];
    public static int[] secondaryValues = new int[2];
    public static int[] extraValues = new int[2];
}
