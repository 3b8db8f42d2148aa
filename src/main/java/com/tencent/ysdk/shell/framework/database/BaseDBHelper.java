/*
 * Base for the SDK's SQLite databases. Subclasses supply onCreate and onUpgrade. The query,
 * insert, update and delete helpers open or reuse the writable database through SQLiteOpenHelper
 * and log any SQLException instead of throwing it.
 */
package com.tencent.ysdk.shell.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.ysdk.shell.libware.file.Logger;

/** A database of the SDK; the helpers run on the writable database and give null/-1/0 on an error. */
public abstract class BaseDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "YSDK_DB";

    public BaseDBHelper(Context context, String name, int version) {
        // A null cursor factory gives the default cursors. version decides when SQLiteOpenHelper
        // calls onUpgrade.
        super(context, name, null, version);
    }

    /** The caller closes the cursor. */
    public Cursor queryInfo(DBQueryParams params) {
        try {
            // GROUP BY and HAVING are always null here. limit is a string clause such as "10".
            return getWritableDatabase().query(params.table, params.columns, params.selection,
                    params.selectionArgs, null, null, params.orderBy, params.limit);
        } catch (SQLException e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // Returns the new row id. SQLiteDatabase.insert also returns -1 on its own failures,
            // so a -1 result can come from either path.
            return getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (SQLException e) {
            Logger.e(TAG, e);
            return -1;
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            // Returns the number of rows changed. A null whereClause updates every row.
            return getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (SQLException e) {
            Logger.e(TAG, e);
            return 0;
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            // A null whereClause deletes every row, and the count of removed rows is returned.
            return getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (SQLException e) {
            Logger.e(TAG, e);
            return 0;
        }
    }
}
