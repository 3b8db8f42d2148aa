package com.tencent.yybsdk.apkpatch.result;

import com.tencent.yybsdk.apkpatch.PatchFutureTask;

import java.io.Closeable;
import java.io.IOException;

/**
 * Handle of a patch task: stops it, holds its output file and the patched size.
 */
public class PatchResult implements Closeable {
   private final String taskKey;
   public PatchFutureTask futureTask;
   /**
    * The runner sets this to its output writer, and close() closes it.
    */
   public Closeable output;
   public int patchedFileSize;

   public PatchResult(String taskKey) {
      this.taskKey = taskKey;
   }

   public String getTaskKey() {
      return this.taskKey;
   }

   /**
    * The task stops at its next checkpoint and can be started again from there.
    */
   public void stop() {
      // Until a PatchFutureTask wraps the runner there is no task, and this does nothing.
      if(this.futureTask != null) {
         this.futureTask.stopping = true;
      }
   }

   @Override
   public void close() throws IOException {
      if(this.output != null) {
         this.output.close();
      }
   }
}
