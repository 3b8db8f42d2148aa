/*
 * Static helpers that subclasses use to fill ContentValues and read Cursor rows by column name.
 * putEnValues and getDesStringByName are a pair: the stored text is Base64 of a 16-byte random IV
 * followed by the AES/CBC ciphertext, so the reader splits the first IV_LENGTH bytes off as the
 * IV. A column the cursor lacks reads as null or 0 instead of throwing.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Column helpers for the SDK's tables. putEnValues stores a value enciphered (AES with the SDK's
 * own key, a random IV in front, Base64) and getDesStringByName reads it back.
 */
public abstract class BaseTableModel {
    private static final String TAG = "YSDK_DB";
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "ysdk.db.column.k".getBytes(StandardCharsets.UTF_8);
    private static final int IV_LENGTH = 16;

    /**
     * Passes no where clause and no arguments, so the delete is not narrowed to any rows; the
     * count comes back from the helper unchanged.
     */
    protected static int deleteAll(BaseDBHelper helper, String table) {
        return helper.delete(table, null, null);
    }

    protected static void putValues(ContentValues values, String column, String value) {
        values.put(column, value);
    }

    protected static void putValues(ContentValues values, String column, long value) {
        values.put(column, value);
    }

    protected static void putEnValues(ContentValues values, String column, String value) {
        try {
            // A fresh IV per value makes equal plaintexts store as different text, and it is kept
            // in front of the ciphertext because decryption needs the same IV.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(value.getBytes(StandardCharsets.UTF_8));
            // IV then ciphertext: a 5-byte UTF-8 value pads to one 16-byte block, so 16 + 16 = 32
            // bytes, which Base64 turns into 44 characters.
            byte[] stored = new byte[IV_LENGTH + sealed.length];
            System.arraycopy(iv, 0, stored, 0, IV_LENGTH);
            System.arraycopy(sealed, 0, stored, IV_LENGTH, sealed.length);
            values.put(column, Base64.encodeToString(stored, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            Logger.e(TAG, e);
        }
    }

    /** null for a missing column; an empty value stays empty; null when it can't be deciphered. */
    protected static String getDesStringByName(Cursor cursor, String column) {
        String stored = getStringByName(cursor, column);
        if (stored == null || stored.isEmpty()) {
            return stored;
        }
        try {
            byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
            // Splits the decoded bytes at IV_LENGTH: the prefix is the IV that putEnValues wrote,
            // and the remainder is deciphered with the same key.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(bytes, IV_LENGTH))
                    .doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    protected static String getStringByName(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column the cursor lacks, and that case returns null
        // instead of throwing.
        return index < 0 ? null : cursor.getString(index);
    }

    protected static long getLongByName(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column gives 0, which the caller can't tell apart from a stored 0.
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * A new Cipher on each call because a Cipher holds state between init and doFinal; mode alone
     * decides encrypt or decrypt with the same key and IV.
     */
    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
