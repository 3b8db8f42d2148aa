/*
 * Schedules APK patch jobs, keyed by task key, on a three-thread pool and relays their progress
 * and final states to one outer listener. startPatch wraps a request in a PatchRunner and
 * PatchFutureTask, records it in runningTasks and executes it; the runner reports back through
 * this manager as its PatchStateListener. onApkPatchState drops the entry on states 4, 6, 7 or 8,
 * and on 4 or 6 starts a request that was queued behind the stopping task. init must run before
 * startPatch, since it builds the taskStore each runner receives.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.result.PatchResult;
import com.tencent.yybsdk.apkpatch.storage.db.PatchTaskStore;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ApkPatchManager implements PatchStateListener {
   private static final String TAG = "ApkPatchManager";
   private static ApkPatchManager instance;
   private AppInfo appInfo;
   private Context context;
   private PatchStateListener listener;
   private PatchThreadPool threadPool;
   private PatchTaskStore taskStore;
   /**
    * At most one queued request per task key, held until the running task for that key reports
    * state 4 or 6.
    */
   private final ConcurrentHashMap<String, PatchRequest> waitingTasks = new ConcurrentHashMap<String, PatchRequest>();
   /**
    * Tasks submitted and not yet reported back with state 4, 6, 7 or 8; a key present here blocks
    * a fresh start.
    */
   private final ConcurrentHashMap<String, PatchFutureTask> runningTasks = new ConcurrentHashMap<String, PatchFutureTask>();


   private ApkPatchManager() {
      this.threadPool = new PatchThreadPool(3, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
      this.appInfo = new AppInfo();
   }

   public static ApkPatchManager getInstance() {
      // Created lazily on first call; the constructor only builds the pool and AppInfo, so init
      // and setListener still have to be called.
      if(instance == null) {
         instance = new ApkPatchManager();
         PatchLog.info(TAG, "this: " + instance);
      }

      return instance;
   }

   public void setContext(Context context) {
      this.context = context;
   }

   public void setListener(PatchStateListener listener) {
      this.listener = listener;
   }

   /**
    * Synchronized with onApkPatchState, so a stopping task cannot end between the checks here and
    * miss the request queued for it.
    */
   public synchronized void startPatch(PatchRequest request) {
      boolean started = true;
      if(null != request) {
         PatchLog.info(TAG, "startPatch called with param " + request.toString());
         PatchFutureTask futureTask = this.runningTasks.get(request.getTaskKey());
         if(futureTask != null) {
            // A task already running and not stopping rejects the new request; a stopping one gets
            // it queued, and putIfAbsent keeps only the first waiter, so a later one is closed.
            if(!futureTask.stopping) {
               PatchLog.warn(TAG, "Task has existed1");
               started = false;
            } else {
               PatchLog.info(TAG, "waiting last Task for stopping");
               // getTaskResult returns the running runner's request handle, so stop goes to the
               // task already stopping for this key.
               PatchResult lastResult = this.getTaskResult(request.getTaskKey());
               lastResult.stop();
               if(this.waitingTasks.putIfAbsent(request.getTaskKey(), request) != null) {
                  started = false;
               }
            }
         } else {
            PatchRunner runner = new PatchRunner(request, this, this.taskStore);
            futureTask = new PatchFutureTask(runner);
            // Stored before execute so that a state callback from the runner, even one arriving at
            // once, finds and removes the entry.
            this.runningTasks.put(request.getTaskKey(), futureTask);

            try {
               this.threadPool.execute(futureTask);
            } catch (RejectedExecutionException e) {
               PatchLog.error(TAG, "mApkPatchThreadPool is full.");
               this.runningTasks.remove(request.getTaskKey());
               // The listener hears state 8 with error -32 directly, without passing through
               // onApkPatchState.
               this.listener.onApkPatchState(request, 8, -32, null);
               started = false;
            }
         }
      } else {
         PatchLog.error(TAG, "startPatch param task == null");
         return;
      }

      // A request rejected as a duplicate or by the pool has its handle closed here; a queued one
      // keeps it open.
      if(!started) {
         try {
            request.handle.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public void onApkPatchProgress(PatchRequest request, int progress, int total) {
      if(this.listener != null) {
         this.listener.onApkPatchProgress(request, progress, total);
      }

   }

   @Override
   public synchronized void onApkPatchState(PatchRequest request, int state, int errorCode, String errorMsg) {
      PatchLog.info(TAG, "onApkPatchState, state = " + state + " errorCode = " + errorCode + " errorMsg = " + errorMsg + "\n task = " + request.toString());
      // Only states 4, 6, 7 and 8 are acted on; every other state returns without reaching the
      // listener.
      if(state != 7 && state != 8) {
         if(state != 4 && state != 6) {
            return;
         }

         PatchLog.debug(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
         // Removed first so that startPatch, re-entered below on the same monitor, finds no task
         // for the key and builds a new runner.
         this.runningTasks.remove(request.handle.getTaskKey());
         PatchRequest waitingRequest = this.waitingTasks.get(request.handle.getTaskKey());
         if(waitingRequest != null) {
            PatchLog.info(TAG, "start a waiting task");
            this.waitingTasks.remove(request.handle.getTaskKey());
            // Starting the waiting request takes the place of forwarding, so the listener does not
            // hear this state 4 or 6.
            this.startPatch(waitingRequest);
            return;
         }
      } else {
         PatchLog.debug(TAG, "remove future task from mApkFutureTaskMap as the task end");
         this.runningTasks.remove(request.handle.getTaskKey());
      }

      if(this.listener == null) {
         return;
      }

      this.listener.onApkPatchState(request, state, errorCode, errorMsg);
   }

   public void setSdkChannel(String channel) {
      this.appInfo.setSdkChannel(channel);
   }

   public void setLogFlags(boolean debugEnabled, boolean fileLogEnabled) {
      PatchLog.debugEnabled = debugEnabled;
      PatchLog.fileLogEnabled = fileLogEnabled;
   }

   public Context getContext() {
      return this.context;
   }

   public void init(Context context) {
      this.setContext(context);
      this.appInfo.initAppInfo(this.context);
      this.taskStore = new PatchTaskStore(this.context);
      // Prunes finished or expired stored tasks each time init runs.
      boolean deleted = this.taskStore.deleteFinishedOrExpiredTasks();
      PatchLog.info(TAG, "delete finished or expired apk patch task, result = " + deleted);
   }

   public void setSdkExtra(String extra) {
      this.appInfo.setSdkExtra(extra);
   }

   /**
    * Returns null for a null or empty key, or when no task with that key is in runningTasks.
    */
   public PatchResult getTaskResult(String taskKey) {
      PatchResult result = null;
      if(!TextUtils.isEmpty(taskKey)) {
         PatchFutureTask futureTask = this.runningTasks.get(taskKey);
         if(futureTask != null) {
            result = futureTask.runner.request.handle;
         }
      }

      return result;
   }
}
