/*
 * Stores guest login results in the guest_user_info table, one row per open_id, and reads back the
 * row touched most recently. saveUserLoginRet checks whether the open_id exists, then updates or
 * inserts a row built by userLoginRet2CV, which stamps update_at with the current time.
 * readLastUserLoginRet orders by that stamp, so the last save or clear wins. clearUserLoginRet
 * blanks credentials on every row but keeps open_id and create_at. Every database call goes
 * through the GuestUserDBHelper singleton.
 */
package com.tencent.ysdk.shell.module.user.impl.guest.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.user.impl.guest.GuestUserLoginRet;

public class GuestUserTableModel extends BaseTableModel {

    public static final String TAG = "GuestUserTableModel";

    public static final String TABLE_NAME = "guest_user_info";
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS ["+TABLE_NAME+"] "
            + "("
            + "[open_id] NVARCHAR(128)  UNIQUE NOT NULL"
            + ",[pf] NVARCHAR(64)  NULL"
            + ",[pf_key] NVARCHAR(128)  NULL"
            + ",[regc] NVARCHAR(64)  NULL"
            + ",[is_active] BOOLEAN  NULL"
            + ",[create_at] TIMESTAMP  NULL"
            + ",[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL"
            + ")";
    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS "+ TABLE_NAME;
    
    private static final String col_open_id      = "open_id";
    private static final String col_pf           = "pf";
    private static final String col_pf_key       = "pf_key";
    private static final String col_regChannel   = "regc";
    private static final String col_create_at    = "create_at";
    private static final String col_update_at    = "update_at";
    private static final String col_is_active    = "is_active"; // bool：是否活跃

    public static int deleteAll() {
        return deleteAll(GuestUserDBHelper.getInstance(), TABLE_NAME);
    }

    /**
     * Builds the row for both insert and update. An empty pf or pf_key, or a default registration
     * channel, is left out of the values. On an update those columns keep what they already held;
     * on an insert they stay null. These three fields are written with putEnValues and read back
     * with getDesStringByName, while open_id and the times use the plain putters.
     */
    private static ContentValues userLoginRet2CV(GuestUserLoginRet userLoginRet) {

        ContentValues result = new ContentValues();
        putValues(result, col_open_id,  userLoginRet.open_id);

        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.pf)) {
            putEnValues(result, col_pf,  userLoginRet.pf);
        }

        if (!YSDKTextUtils.ckIsEmpty(userLoginRet.pf_key)) {
            putEnValues(result, col_pf_key,  userLoginRet.pf_key);
        }

        if (!YSDKSystem.getInstance().isDefaultChannel(userLoginRet.getRegChannel()))
            putEnValues(result, col_regChannel,  userLoginRet.getRegChannel());

        // A zero create_timestamp means none was known, so the current time is used. On an update
        // this also replaces the stored create_at: a result with create_timestamp 0 saved twice
        // ends with the second save's time.
        long createTime = userLoginRet.create_timestamp;
        if (createTime == 0) {
            createTime = System.currentTimeMillis();
        }

        putValues(result, col_create_at, createTime);

        long updateTime = System.currentTimeMillis();
        putValues(result, col_update_at, updateTime);

        putValues(result, col_is_active, 1);

        return result;
    }

    /**
     * Fills only from the first row. A null cursor, an empty result or an exception leaves the
     * fields at their defaults, so callers must check open_id for emptiness rather than null. The
     * cursor is not closed here.
     */
    private static GuestUserLoginRet getColumnData(Cursor cursor) {
        GuestUserLoginRet userCheckRet = new GuestUserLoginRet();

        if (cursor == null)
            return userCheckRet;

        try {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                // A missing or empty channel, as left by clearUserLoginRet, becomes this fixed
                // default string.
                String regChannel = getDesStringByName(cursor, col_regChannel);
                if (YSDKTextUtils.ckIsEmpty(regChannel)) {
                    regChannel = "00000000";
                }
                userCheckRet.setRegChannel(regChannel);

                String openId = getStringByName(cursor, col_open_id);
                if (openId == null) {
                    openId = "";
                }
                userCheckRet.open_id = openId;

                String pf = getDesStringByName(cursor, col_pf);
                if (pf == null) {
                    pf = "";
                }
                userCheckRet.pf = pf;

                String pfKey = getDesStringByName(cursor, col_pf_key);
                if (pfKey == null) {
                    pfKey = "";
                }
                userCheckRet.pf_key = pfKey;

                long createTime = getLongByName(cursor, col_create_at);
                userCheckRet.create_timestamp = createTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userCheckRet;
    }

    private static boolean insertUserLoginRet(GuestUserLoginRet userLoginRet) {
        ContentValues values = userLoginRet2CV(userLoginRet);
        // A return of -1 from insert counts as failure. A second row with the same open_id would
        // break the UNIQUE constraint, and the existence check in saveUserLoginRet avoids that.
        return GuestUserDBHelper.getInstance().insert(TABLE_NAME, null, values) != -1;
    }

    private static boolean updateUserLoginRet(GuestUserLoginRet userLoginRet) {
        ContentValues values = userLoginRet2CV(userLoginRet);
        String selection = " `open_id` = ? ";
        String[] whereValue = {userLoginRet.open_id};
        // Success means at least one row matched the open_id.
        return GuestUserDBHelper.getInstance().update(TABLE_NAME, values, selection, whereValue) != 0;
    }

    private static boolean hasUserLoginRet(String openID) {
        DBQueryParams queryParams = new DBQueryParams();
        queryParams.setTable(TABLE_NAME);
        queryParams.setSelection(" open_id = ? ");
        queryParams.setSelectionArgs(new String[]{openID});
        // Only the row count matters here. The cursor is closed after the count, including when
        // counting throws.
        Cursor cursor = GuestUserDBHelper.getInstance().queryInfo(queryParams);
        boolean result = false;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }

    public static GuestUserLoginRet readLastUserLoginRet() {
        DBQueryParams queryParams = new DBQueryParams();
        queryParams.setTable(TABLE_NAME);
        // update_at holds epoch milliseconds written by each save and clear, so descending order
        // with limit 1 picks the row touched last.
        queryParams.setOrderBy(" `update_at` DESC ");
        queryParams.setLimit("1");

        Cursor cursor = GuestUserDBHelper.getInstance().queryInfo(queryParams);
        GuestUserLoginRet userLoginRet = getColumnData(cursor);

        if (cursor != null) {
            cursor.close();
        }

        return userLoginRet;
    }

    /**
     * Returns false without touching the database for a null result or a null open_id; an empty
     * open_id is still saved.
     */
    public static boolean saveUserLoginRet(GuestUserLoginRet userLoginRet) {
        if (userLoginRet == null || userLoginRet.open_id == null) {
            return false;
        }

        boolean hasRecord = hasUserLoginRet(userLoginRet.open_id);
        return hasRecord ? updateUserLoginRet(userLoginRet) : insertUserLoginRet(userLoginRet);
    }

    public static int clearUserLoginRet() {
        ContentValues values = new ContentValues();

        values.put(col_pf,          "");
        values.put(col_pf_key,      "");
        values.put(col_is_active,   0);
        values.put(col_regChannel,  "");
        values.put(col_update_at,   System.currentTimeMillis());

        // A null selection updates every row. After this, readLastUserLoginRet still returns an
        // open_id, but with empty pf and pf_key and the default channel. The return is the number
        // of rows changed, 0 on an empty table.
        int rows = GuestUserDBHelper.getInstance().update(TABLE_NAME, values, null, null);

        Logger.d("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);
        return rows;
    }
}
