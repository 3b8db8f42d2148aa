package com.tencent.ysdk.shell.module.user.impl;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * What the QQ and WeChat login tables share: one row per openid with pf, pf_key and regc stored
 * enciphered, and the profile columns.
 */
public abstract class BaseUserTableModel extends BaseTableModel {

    /**
     * The columns every login record has; the row is marked active and update_at is now, which
     * queryLastRow sorts on.
     */
    protected static ContentValues loginValues(UserLoginRet ret) {
        // The three putEnValues columns are stored enciphered and read back through
        // getDesStringByName; nickname and the rest are stored as given.
        ContentValues values = new ContentValues();
        putValues(values, "open_id", ret.open_id);
        putEnValues(values, "pf", ret.pf);
        putEnValues(values, "pf_key", ret.pf_key);
        putEnValues(values, "regc", ret.getRegChannel());
        putValues(values, "nickname", ret.nick_name);
        putValues(values, "is_active", 1);
        // A create_timestamp of 0 means the record was never saved, so now is used. A record read
        // back from the table carries its stored create_at, so saving it again keeps the first
        // time.
        putValues(values, "create_at", ret.create_timestamp == 0 ? System.currentTimeMillis() : ret.create_timestamp);
        // Always now, so the latest save is the one queryLastRow returns.
        putValues(values, "update_at", System.currentTimeMillis());
        return values;
    }

    /**
     * Upsert keyed on open_id.
     */
    protected static boolean saveRow(BaseDBHelper db, String table, ContentValues values, String openId) {
        // Update first, insert only when no row has this open_id. The other order would hit the
        // table's UNIQUE open_id on every save after the first.
        if (db.update(table, values, " `open_id` = ? ", new String[]{openId}) > 0) {
            return true;
        }
        // insert gives -1 on failure.
        return db.insert(table, null, values) != -1;
    }

    /**
     * The most recently saved row, or null.
     */
    protected static Cursor queryLastRow(BaseDBHelper db, String table) {
        DBQueryParams params = new DBQueryParams();
        params.setTable(table);
        params.setOrderBy(" `update_at` DESC ");
        // Only the newest row.
        params.setLimit("1");
        return db.queryInfo(params);
    }

    /**
     * Reads the columns loginValues stores into ret.
     */
    protected static void readLoginValues(Cursor cursor, UserLoginRet ret) {
        ret.open_id = getStringByName(cursor, "open_id");
        // Null becomes "", so callers never get null here. open_id is left as read.
        ret.pf = emptyIfNull(getDesStringByName(cursor, "pf"));
        ret.pf_key = emptyIfNull(getDesStringByName(cursor, "pf_key"));
        ret.setRegChannel(emptyIfNull(getDesStringByName(cursor, "regc")));
        ret.nick_name = emptyIfNull(getStringByName(cursor, "nickname"));
        ret.create_timestamp = getLongByName(cursor, "create_at");
    }

    /**
     * Logout: every row loses its access token and the other token column, and is marked inactive;
     * the profile stays.
     */
    protected static int clearTokens(BaseDBHelper db, String table, String otherTokenColumn, String logTag) {
        ContentValues values = new ContentValues();
        values.put("access_token", "");
        values.put(otherTokenColumn, "");
        values.put("is_active", 0);
        // The null where clause matches every row, not only the current user's.
        int rows = db.update(table, values, null, null);
        Logger.d(logTag, "clearUserLoginRet rows:" + rows);
        return rows;
    }

    /**
     * Stores the profile in the row of its openid; false when that openid has no row.
     */
    protected static boolean updatePersonInfo(BaseDBHelper db, String table, UserInnerPersonInfo info) {
        ContentValues values = new ContentValues();
        values.put("user_id", info.userId);
        values.put("nickname", info.nickName);
        values.put("pictureUrl", info.pictureURL);
        values.put("gender", info.gender);
        values.put("country", info.country);
        values.put("province", info.province);
        values.put("city", info.city);
        // Update only, never insert: a profile for an openid with no login row is dropped and the
        // result is false.
        return db.update(table, values, " `open_id` = ? ", new String[]{info.openId}) > 0;
    }

    protected static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
