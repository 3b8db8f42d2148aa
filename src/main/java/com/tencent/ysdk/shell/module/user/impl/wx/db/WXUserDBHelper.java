/*
 * Provides the single SQLite helper for the WXUser database, whose wx_user_info table stores one
 * row per open_id with token, profile and timestamp columns. Any schema version change, upward or
 * downward, drops the table and recreates it, so stored rows are lost.
 */
package com.tencent.ysdk.shell.module.user.impl.wx.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class WXUserDBHelper extends BaseDBHelper {
    private static volatile WXUserDBHelper instance = null;
    /**
     * Changing this number from the version on disk triggers onUpgrade or onDowngrade, and both of
     * these wipe wx_user_info.
     */
    private static final int DB_VERSION = 4;
    private static final String DB_NAME = "WXUser";

    /**
     * Created lazily with double-checked locking, using the application context held by
     * YSDKSystem.
     */
    public static WXUserDBHelper getInstance() {
        if (instance == null) {
            synchronized (WXUserDBHelper.class) {
                if (instance == null) {
                    instance = new WXUserDBHelper(YSDKSystem.getInstance().getApplicationContext(), DB_NAME, DB_VERSION);
                }
            }
        }
        return instance;
    }

    private WXUserDBHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL, so a second plain insert with the same open_id violates
            // the constraint. update_at defaults to the time the row is inserted.
            String sql = "CREATE TABLE IF NOT EXISTS [wx_user_info] (" +
                    "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +
                    "[user_id] NVARCHAR(128)  NULL," +
                    "[access_token_expire] REAL  NULL," +
                    "[access_token] VARCHAR(256)  NULL," +
                    "[refresh_token] VARCHAR(256)  NULL," +
                    "[refresh_token_expire] REAL  NULL," +
                    "[pf] NVARCHAR(64)  NULL," +
                    "[pf_key] NVARCHAR(128)  NULL," +
                    "[regc] NVARCHAR(64)  NULL," +
                    "[nickname] NVARCHAR(64)  NULL," +
                    "[age] INTEGER  NULL," +
                    "[pictureUrl] VARCHAR(256)  NULL," +
                    "[gender] INTEGER DEFAULT '''-1''' NULL," +
                    "[country] NVARCHAR(64)  NULL," +
                    "[province] NVARCHAR(64)  NULL," +
                    "[city] NVARCHAR(64)  NULL," +
                    "[is_active] BOOLEAN  NULL," +
                    "[create_at] TIMESTAMP  NULL," +
                    "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL" +
                    ")";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // IF EXISTS lets this run when the table was never created. onCreate then rebuilds the
            // current schema with no rows carried over.
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS wx_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
