/*
 * Stores lists of Serializable report items in SQLite, grouped by a string key that is written to
 * the type column, with each item Java-serialized into its own BLOB row. Saving replaces every row
 * for that key and keeps at most REPORT_MAX_DB_SIZE items; reading deserializes the rows back into
 * a list; counting and clearing select by the same column. All four methods are static
 * synchronized, so within one process they run one at a time on the class lock, and all go through
 * the ReportDBHelper singleton.
 */
package com.tencent.ysdk.shell.module.report.impl.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.database.BaseTableModel;
import com.tencent.ysdk.shell.framework.database.DBQueryParams;
import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上报策略功能表
 */
public class ReportTableModel extends BaseTableModel {


    public static final String TAG = "YSDK_ReportTableModel";

    public static final String TABLE_NAME = "report_cgi";
    
    /**
     * Projection used only for counting rows; saveReportItemToDB never fills the key column and
     * writes the caller's key into type instead.
     */
    protected static final String[] COLS_SIZE = {"key"};
    
    public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS "
    		+ "[" + TABLE_NAME + "] (" + "[ _id ] INTEGER PRIMARY KEY," + "key TEXT," + "type TEXT," + "blob BLOB" + ");";
    		
    public static final String TABLE_DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    
	private static final String COL_KEY = "key";
    private static final String COL_TYPE = "type";

    private static final String COL_BLOB = "blob";
    
    protected static final int REPORT_MAX_DB_SIZE = 20;
    
    /**
     * 清除某类型的所有数据
     */
    public static synchronized void clearReportItem(String key) {
        if (YSDKTextUtils.ckIsEmpty(key)) {
            return;
        }

        try {
            // Deletes by the type column, the same column that save and read use, so this removes
            // every stored item for the key.
            ReportDBHelper.getInstance().delete(TABLE_NAME, COL_TYPE + " = ?", new String[] { key });
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }
    
   /**
     * 保存数据
     */
    public static synchronized void saveReportItemToDB(String key, List<Serializable> list) {
    	// list must be non-null. An empty list returns before the old rows are cleared, so earlier
    	// items for the key stay stored.
    	final int size = list.size();
    	if (size == 0) {
    		return;
    	} 
    	
        // Caps the write at REPORT_MAX_DB_SIZE: with 35 items only indexes 0 to 19 are saved and
        // the rest are dropped. Null entries inside that range are skipped but still use up a
        // slot.
        int batchSize = size > REPORT_MAX_DB_SIZE ? REPORT_MAX_DB_SIZE : size;
        
        if (YSDKTextUtils.ckIsEmpty(key)) {
        	return;
        }
        
        // The old rows are removed before the transaction starts, so a failure during the inserts
        // leaves the key with no rows rather than the previous ones.
        clearReportItem(key);
       
        SQLiteDatabase db = ReportDBHelper.getInstance().getWritableDatabase();
        db.beginTransaction();

        try {
            // One ContentValues is reused for every row and cleared after each insert.
            ContentValues value = new ContentValues();
            for (int i = 0; i < batchSize; i++) {
            	Serializable data = list.get(i);
            	if (data == null) {
            		continue;
            	} 
            	value.put(COL_TYPE, key);
            	
            	ByteArrayOutputStream bs = new ByteArrayOutputStream(512);
            	ObjectOutputStream os = null;
            	// If serialization throws, the error is ignored and the row is still inserted with
            	// whatever bytes reached the buffer.
            	try {
            		os = new ObjectOutputStream(bs);
            		os.writeObject(data);
    			} catch (IOException e) {
    				// ignore
    			} finally {
    				Closer.closeStream(os);
    			}
    			Closer.closeStream(bs);
                value.put(COL_BLOB, bs.toByteArray());
                db.insert(TABLE_NAME, null, value);
                value.clear();
            }
            // Reached only when every insert ran without an exception; otherwise endTransaction
            // rolls back the inserts made so far.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            db.endTransaction();
        }
    }
 
    /**
     * Counts stored rows for the key. Returns 0 for an empty key, a null cursor or any query
     * error.
     */
    public static synchronized int getReportSize(String key) {
    	if (YSDKTextUtils.ckIsEmpty(key)) {
    		return 0;
    	} 
        Cursor cursor = null;
        int itemSize = 0;
                
        try {
            DBQueryParams queryParams = new DBQueryParams();
            queryParams.setTable(TABLE_NAME);
            queryParams.setColumns(COLS_SIZE);
            queryParams.setSelection(COL_TYPE + " = ?");
            queryParams.setSelectionArgs(new String[] { key });
            
            cursor = ReportDBHelper.getInstance().queryInfo(queryParams);
            if (cursor == null){
            	return itemSize;
            } 

            itemSize = cursor.getCount();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return itemSize;
    }
    
    /**
     * 从DB中取出数据
     */
    public static synchronized List<Serializable> getReportItemFromDB(String key) {
        Cursor cursor = null;
        // Returns a synchronized list, and an empty one rather than null for an empty key, no rows
        // or a query error.
        List<Serializable> datas = Collections.synchronizedList(new ArrayList<Serializable>());
        if (YSDKTextUtils.ckIsEmpty(key)) {
        	return datas;
        } 

        try {
        	DBQueryParams dbParams = new DBQueryParams();
        	dbParams.setTable(TABLE_NAME);
        	dbParams.setSelection(COL_TYPE + " = ?");
        	dbParams.setSelectionArgs(new String[] { key });
        	cursor = ReportDBHelper.getInstance().queryInfo(dbParams);
            // The count check keeps the do-while from reading a row when the cursor is empty.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    byte[] bs = cursor.getBlob(cursor.getColumnIndex(COL_BLOB));
                	Serializable data = null;
                	ByteArrayInputStream bi = new ByteArrayInputStream(bs);
                	ObjectInputStream si = null;
                	// A row that cannot be deserialized gives null and is left out of the result
                	// instead of stopping the read.
                	try {
                		si = new ObjectInputStream(bi);
                		data = (Serializable)(si.readObject());          		
                	} catch (Exception e) {
        			} finally {
        				Closer.closeStream(si);
        			}
        			Closer.closeStream(bi);
                	if (data != null) {
                		datas.add(data);
                	} 
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        	Logger.e(TAG, e);
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }

        return datas;
    }   
}
