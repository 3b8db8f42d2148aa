package com.tencent.ysdk.shell.module.report.impl;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One report item: the Bundle's values by key, kept in a form that can be stored serialised.
 */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public final HashMap<String, Object> attrs = new HashMap<String, Object>();

    /**
     * Copies every key; the item stores only if each value is itself serialisable. An empty Bundle
     * gives empty attrs.
     */
    public BaseData(Bundle bundle) {
        for (String key : bundle.keySet()) {
            attrs.put(key, bundle.get(key));
        }
    }
}
