package com.tencent.ysdk.framework.verification;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the SDK version that introduced an API class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YSDKSupportVersion {
    /**
     * Runtime retention lets code read this value by reflection on the class.
     */
    String value();
}
