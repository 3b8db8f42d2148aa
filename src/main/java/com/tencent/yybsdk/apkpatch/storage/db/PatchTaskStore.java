/*
 * Keeps one SQLite row per task key so a patch task can resume after a stop. load returns the
 * checkpoint of an unfinished row, save replaces the whole row each time, and finished or stale
 * rows can be purged.
 */
package com.tencent.yybsdk.apkpatch.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Checkpoints of patch tasks by task key, so a stopped task resumes where it was.
 */
public class PatchTaskStore extends SQLiteOpenHelper {
   private static final String TABLE = "patch_task";
   /**
    * Seven days, or 604,800,000 ms.
    */
   private static final long EXPIRE_MILLIS = 7L * 24 * 3600 * 1000;

   /** Where a task is: stage 0 new, 1 bspatch running, 2 bspatch done. */
   public static class TaskState {
      public int stage;
      public int finishedBlockCount;
      public int bspatchProgress;
      public int bspatchOldPos;
      public int bspatchNewPos;
   }

   public PatchTaskStore(Context context) {
      super(context, "apk_patch.db", null, 1);
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      // task_key is the primary key, which makes save's replace keep one row per task.
      db.execSQL("CREATE TABLE " + TABLE + " (task_key TEXT PRIMARY KEY, stage INTEGER, finished_blocks INTEGER, progress INTEGER, old_pos INTEGER, new_pos INTEGER, finished INTEGER, update_time INTEGER)");
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   public boolean deleteFinishedOrExpiredTasks() {
      // Rows left unchanged for seven days are deleted even when unfinished; returns true if any
      // row was removed.
      String expired = String.valueOf(System.currentTimeMillis() - EXPIRE_MILLIS);
      return this.getWritableDatabase().delete(TABLE, "finished = 1 OR update_time < ?", new String[]{expired}) > 0;
   }

   /**
    * The unfinished task's checkpoint, or a new state.
    */
   public TaskState load(String taskKey) {
      TaskState state = new TaskState();
      // Finished rows are ignored, so a finished key starts over at stage 0.
      Cursor cursor = this.getReadableDatabase().query(TABLE, new String[]{"stage", "finished_blocks", "progress", "old_pos", "new_pos"}, "task_key = ? AND finished = 0", new String[]{taskKey}, null, null, null);
      // With no row every field stays 0: stage 0, with bspatch starting from the beginning.
      if(cursor.moveToFirst()) {
         state.stage = cursor.getInt(0);
         state.finishedBlockCount = cursor.getInt(1);
         state.bspatchProgress = cursor.getInt(2);
         state.bspatchOldPos = cursor.getInt(3);
         state.bspatchNewPos = cursor.getInt(4);
      }

      cursor.close();
      return state;
   }

   public void save(String taskKey, TaskState state, boolean finished) {
      ContentValues values = new ContentValues();
      values.put("task_key", taskKey);
      values.put("stage", state.stage);
      values.put("finished_blocks", state.finishedBlockCount);
      values.put("progress", state.bspatchProgress);
      values.put("old_pos", state.bspatchOldPos);
      values.put("new_pos", state.bspatchNewPos);
      values.put("finished", finished ? 1 : 0);
      // Refreshing update_time at each checkpoint keeps an active task from expiring.
      values.put("update_time", System.currentTimeMillis());
      // CONFLICT_REPLACE swaps the old row for this one, so every column comes from state.
      this.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
   }
}
