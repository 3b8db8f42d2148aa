/*
 * Receives the bsdiff step's callbacks for one PatchRunner. deflateUpTo queues a DeflateWorker for
 * each block newly covered up to a given index, tracking where each block's output starts, while
 * checkSegment stores bspatch progress in the runner state and at fixed points asks the runner
 * whether to go on.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.bsdiff.BsdiffListener;
import com.tencent.yybsdk.apkpatch.deflate.DeflateTask;
import com.tencent.yybsdk.apkpatch.deflate.DeflateWorker;
import com.tencent.yybsdk.apkpatch.util.PatchFileUtils;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

import java.io.File;

class BsdiffCallback implements BsdiffListener {
   final PatchRunner task;
   /**
    * -1 means no block has been handled yet, which also marks the first call for timing.
    */
   int lastIndex;
   /**
    * Sum of rawSize over all blocks handled so far, resumed ones included, so each new worker
    * starts at the right output offset.
    */
   int outputOffset;

   BsdiffCallback(PatchRunner runner) {
      this.task = runner;
      this.lastIndex = -1;
      this.outputOffset = 0;
   }

   @Override
   public void deflateUpTo(int index) {
      if(this.lastIndex == -1) {
         this.task.costTracker.begin(2, '\u2714');
         PatchLog.info("cost analysis", "deflate begin,time = " + this.task.costTracker.get(2, '\u2714').getBeginTime());
      }

      // Covers the blocks after the last handled one: with lastIndex 2 and index 5, blocks 3, 4
      // and 5.
      int next = this.lastIndex + 1;
      while(next <= index) {
         PatchBlock block = this.task.patchContext.blocks.get(next);
         int rawSize = block.rawSize;
         // next is raised before the check, so it acts as a 1-based count: with finishedBlockCount
         // 3, blocks 0 to 2 are skipped.
         ++next;
         // blocks already finished in an earlier run are only counted
         if(next <= this.task.state.finishedBlockCount) {
            this.task.patchContext.deflateExecutor.markDone();
         } else {
            DeflateTask deflateTask = new DeflateWorker(this.outputOffset, block.targetOffset, block.targetSize, rawSize, block.mode);
            deflateTask.setWriter(this.task.patchContext.writer);
            deflateTask.setErrorHandler(this.task.errorHandler);

            try {
               this.task.patchContext.deflateExecutor.execute(deflateTask);
            } catch (OutOfMemoryError oom) {
               String message = "deflate OOM," + PatchLog.getStackTraceString(oom);
               this.task.errorHandler.onError(-60, message);
            }
         }

         this.outputOffset += rawSize;
      }

      this.lastIndex = index;
   }

   @Override
   public boolean checkSegment(int progress, int total, int oldPos, int newPos) {
      this.task.state.bspatchProgress = progress;
      this.task.state.bspatchOldPos = oldPos;
      this.task.state.bspatchNewPos = newPos;
      // only checked at one third, two thirds and at the end
      if(progress != total / 3 && progress != total / 3 * 2) {
         if(progress != total) {
            return true;
         }

         // Stage and the patched file size are set only at the end, after which the temp file is
         // deleted.
         this.task.state.stage = 2;
         this.task.costTracker.end(2, '\u2713');
         this.task.report.patchedFileSize = (int)(new File(this.task.paths.getOutputPath())).length();
         PatchFileUtils.deleteFile(this.task.paths.getTempPath());
         PatchLog.info("cost analysis", "bspatch done,cost = " + this.task.costTracker.get(2, '\u2713').getCost());
      }

      return this.task.shouldContinue();
   }
}
