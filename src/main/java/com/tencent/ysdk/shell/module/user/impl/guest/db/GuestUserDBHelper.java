/*
 * Opens the single SQLite database that holds the guest user table, and creates the table from the
 * model's SQL on first open. A version change in either direction drops the table and recreates it
 * empty, so stored guest rows do not survive a change of DB_VERSION. Schema errors are printed and
 * swallowed, which leaves the database without the table rather than failing the open.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class GuestUserDBHelper extends BaseDBHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "GuestUser";

    private static volatile GuestUserDBHelper instance;

    /**
     * Double-checked locking: the volatile field and the second null test inside the lock make
     * concurrent first callers share one helper, built on the application context.
     */
    public static GuestUserDBHelper getInstance() {
        if (instance == null) {
            synchronized (GuestUserDBHelper.class) {
                if (instance == null) {
                    instance = new GuestUserDBHelper(YSDKSystem.getInstance().getApplicationContext(), DB_NAME, DB_VERSION);
                }
            }
        }
        return instance;
    }

    private GuestUserDBHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(GuestUserTableModel.TABLE_CREATE_SQL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(GuestUserTableModel.TABLE_DROP_SQL);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL(GuestUserTableModel.TABLE_DROP_SQL);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
