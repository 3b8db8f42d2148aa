/*
 * Saves a value by serialising it with ObjectOutputStream, Base64-encoding the bytes with NO_WRAP
 * and putting the string under the key in a private preferences file. read reverses those steps.
 * Errors are logged and swallowed either way, so a failed save leaves no sign, and a failed read
 * returns null, just as a missing key does.
 */
package com.tencent.ysdk.shell.module.msgbox.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable values by key across runs (Java serialization in the SDK's preferences), so
 * a value comes back with its own type, e.g. an int as Integer. A missing or unreadable key reads
 * as null.
 */
public class ObjectStorageHelper {
    private static final String TAG = "ObjectStorageHelper";
    private static final String FILE_NAME = "ysdk_object_storage";

    private static SharedPreferences getPreferences() {
        return YSDKSystem.getInstance().getApplicationContext()
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // apply updates the in-memory preferences at once and writes the disk later, so a read
            // right after this save already sees the value.
            getPreferences().edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public static Object read(String key) {
        String text = getPreferences().getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Must decode with the same NO_WRAP flag that save encoded with.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                // Runs even when readObject throws, so the stream is always closed.
                in.close();
            }
        } catch (Exception e) {
            // Corrupt data or a class that cannot be found comes back as null, the same as a
            // missing key.
            Logger.e(TAG, e);
            return null;
        }
    }
}
