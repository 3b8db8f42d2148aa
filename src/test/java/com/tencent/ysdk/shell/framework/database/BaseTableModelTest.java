/*
 * Extends BaseTableModel to reach its put and get helpers and runs a round trip through a
 * throwaway SQLite table. putEnValues stores a value enciphered, getDesStringByName deciphers it
 * back and getStringByName shows the stored text lacks the plain value. A second column gets a
 * ciphertext as is through putValues, and deciphering it must give the expected plain value.
 */
package com.tencent.ysdk.shell.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseTableModelTest extends BaseTableModel {

    @Test
    public void encipheredColumnReadsBackAndIsNotStoredPlain() {
        // Version 1 with onCreate making table t; onUpgrade stays empty because the version never
        // changes.
        BaseDBHelper helper = new BaseDBHelper(RuntimeEnvironment.getApplication(), "model_test", 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE t (secret TEXT, earlier TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        ContentValues values = new ContentValues();
        putEnValues(values, "secret", "pf-key-1");
        // enciphered by an earlier run: the key must stay the same across runs
        putValues(values, "earlier", "6b51pkmd2fqEB97NKuagCX2iZ6b6KJ2NGDPSZN8phqE=");
        // Both columns go into one row; queryInfo with only the table set reads it back, and
        // moveToFirst lands on it.
        helper.insert("t", null, values);

        DBQueryParams params = new DBQueryParams();
        params.setTable("t");
        Cursor cursor = helper.queryInfo(params);
        cursor.moveToFirst();
        assertEquals("pf-key-1", getDesStringByName(cursor, "secret"));
        assertFalse(getStringByName(cursor, "secret").contains("pf-key-1"));
        assertEquals("regc-2001", getDesStringByName(cursor, "earlier"));
        cursor.close();
        helper.close();
    }
}
