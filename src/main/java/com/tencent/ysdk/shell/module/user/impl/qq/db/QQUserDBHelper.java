/*
 * Opens the "QQUser" database at schema version 1 and creates the qq_user_info table from
 * QQUserTableModel's DDL. getInstance builds the single helper lazily, with double-checked
 * locking, on the application context from YSDKSystem, which must already be available when it is
 * first called.
 */
package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

/**
 * Process-wide singleton for the QQ login table, bound to the application context.
 */
public class QQUserDBHelper extends BaseDBHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "QQUser";

    private static volatile QQUserDBHelper instance;

    public static QQUserDBHelper getInstance() {
        if (instance == null) {
            synchronized (QQUserDBHelper.class) {
                if (instance == null) {
                    instance = new QQUserDBHelper(YSDKSystem.getInstance().getApplicationContext(), DB_NAME, DB_VERSION);
                }
            }
        }
        return instance;
    }

    private QQUserDBHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(QQUserTableModel.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On an upgrade the table and every saved login are dropped, then the table is rebuilt
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + QQUserTableModel.TABLE_NAME);
        onCreate(db);
    }
}
