package com.tencent.ysdk.shell.module.user.impl.qq.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.BaseUserTableModel;
import com.tencent.ysdk.shell.module.user.impl.UserInnerPersonInfo;
import com.tencent.ysdk.shell.module.user.impl.qq.QQUserLoginRet;

/**
 * The qq_user_info table: one row per openid; tokens, pf and pf_key are stored enciphered.
 */
public class QQUserTableModel extends BaseUserTableModel {
    public static final String TABLE_NAME = "qq_user_info";
    /**
     * open_id UNIQUE NOT NULL is the key that saveRow's update-then-insert relies on. update_at
     * defaults to the insert time, but loginValues always sets it.
     */
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS [" + TABLE_NAME + "] ("
            + "[open_id] NVARCHAR(128) UNIQUE NOT NULL,[user_id] NVARCHAR(128) NULL,"
            + "[access_token] VARCHAR(256) NULL,[access_token_expire] REAL NULL,[pay_token] VARCHAR(256) NULL,"
            + "[pf] NVARCHAR(64) NULL,[pf_key] NVARCHAR(128) NULL,[regc] NVARCHAR(64) NULL,"
            + "[nickname] NVARCHAR(64) NULL,[pictureUrl] VARCHAR(256) NULL,[gender] NVARCHAR(16) NULL,"
            + "[country] NVARCHAR(64) NULL,[province] NVARCHAR(64) NULL,[city] NVARCHAR(64) NULL,"
            + "[is_active] BOOLEAN NULL,[create_at] TIMESTAMP NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)";

    /**
     * Upsert keyed on open_id; update_at is now, which readLastUserLoginRet sorts on.
     */
    public static boolean saveUserLoginRet(QQUserLoginRet ret) {
        // Nothing is stored without an open_id; the result is false.
        if (ret == null || YSDKTextUtils.ckIsEmpty(ret.open_id)) {
            return false;
        }
        ContentValues values = loginValues(ret);
        putEnValues(values, "access_token", ret.access_token);
        putValues(values, "access_token_expire", ret.access_token_expire);
        putEnValues(values, "pay_token", ret.pay_token);
        return saveRow(QQUserDBHelper.getInstance(), TABLE_NAME, values, ret.open_id);
    }

    /**
     * The most recently saved record; an empty one (ret 1) when there is none or it was logged out.
     */
    public static QQUserLoginRet readLastUserLoginRet() {
        Cursor cursor = queryLastRow(QQUserDBHelper.getInstance(), TABLE_NAME);
        QQUserLoginRet ret = new QQUserLoginRet();
        // ret stays 1 unless a row with a non-empty access token is read.
        ret.ret = 1;
        if (cursor == null) {
            return ret;
        }
        try {
            if (cursor.moveToFirst()) {
                readLoginValues(cursor, ret);
                ret.access_token = emptyIfNull(getDesStringByName(cursor, "access_token"));
                ret.access_token_expire = getLongByName(cursor, "access_token_expire");
                ret.pay_token = emptyIfNull(getDesStringByName(cursor, "pay_token"));
                // A row whose tokens were cleared by logout still reads as no record; flag mirrors
                // ret.
                ret.ret = YSDKTextUtils.ckIsEmpty(ret.access_token) ? 1 : 0;
                ret.flag = ret.ret;
            }
        } catch (Exception e) {
            // An exception leaves ret as it stood: 1, unless it came after the line above.
            e.printStackTrace();
        } finally {
            // Closed on every path, the error path included.
            cursor.close();
        }
        return ret;
    }

    /**
     * Logout: every row loses its tokens and is marked inactive; the profile stays.
     */
    public static int clearUserLoginRet() {
        // pay_token is QQ's second token column.
        return clearTokens(QQUserDBHelper.getInstance(), TABLE_NAME, "pay_token", "QQUserTableModel");
    }

    /**
     * Stores the profile in the row of its openid; false when that openid has no row.
     */
    public static boolean savePersonInfo(UserInnerPersonInfo info) {
        return updatePersonInfo(QQUserDBHelper.getInstance(), TABLE_NAME, info);
    }
}
