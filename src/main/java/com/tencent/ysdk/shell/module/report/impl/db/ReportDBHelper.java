/*
 * Opens one process-wide SQLite database that holds the report table defined by ReportTableModel.
 * A schema change in either direction drops that table and creates it again, so stored rows do not
 * survive a version change.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;
import com.tencent.ysdk.shell.module.user.impl.qq.db.QQUserDBHelper;

public class ReportDBHelper extends BaseDBHelper {

	private static final String DB_NAME = "YSDK_R";
	private static final int DB_VERSION = 1;	

	private static volatile ReportDBHelper instance;

	/**
	 * Lazily builds the single helper with double-checked locking. The volatile field makes the
	 * fully built instance visible to other threads, and YSDKSystem must already have an
	 * application context by the first call.
	 */
	public static ReportDBHelper getInstance() {
		if (instance == null) {
			synchronized (QQUserDBHelper.class) {
				if (instance == null) {
					instance = new ReportDBHelper(YSDKSystem.getInstance().getApplicationContext(), DB_NAME, DB_VERSION);
				}
			}
		}

		return instance;
	}

	private ReportDBHelper(Context context, String dbname, int version) {
		super(context, dbname, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Errors are printed and swallowed, so the helper still opens even if the table could not
		// be created.
		try {
			db.execSQL(ReportTableModel.TABLE_CREATE_SQL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// upgrade table
		try {
			db.execSQL(ReportTableModel.TABLE_DROP_SQL);
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			db.execSQL(ReportTableModel.TABLE_DROP_SQL);
			onCreate(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
