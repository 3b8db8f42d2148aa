/*
 * Rebuilds a new APK from an installed one and a patch file, and can stop and resume. run loads
 * the checkpoint. patch parses the block table and the BSDIFF40 header and opens three bzip2
 * readers over the one patch file. bspatch then writes the raw new bytes to the temp file one
 * segment at a time. After each segment, blocks whose raw bytes are all written go to the deflate
 * pool, and shouldContinue waits for them before it saves the state. Errors from any thread go
 * through fail, which keeps the first code and wakes anyone waiting.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.ysdk.shell.libware.file.Closer;
import com.tencent.yybsdk.apkpatch.deflate.DeflateTask;
import com.tencent.yybsdk.apkpatch.result.PatchResult;
import com.tencent.yybsdk.apkpatch.storage.db.PatchTaskStore;
import com.tencent.yybsdk.apkpatch.util.PatchFileUtils;
import com.tencent.yybsdk.apkpatch.util.PatchLog;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs one patch task. The patch file is a block table (int count, then per block int rawSize,
 * int targetSize, int mode; big-endian) followed by a BSDIFF40 patch of the old APK. bspatch writes
 * the raw new data to the temp file, one control triple per segment; each block whose raw bytes are
 * complete is deflated into the output by the deflate pool. Checkpoints go to the task store.
 */
public class PatchRunner implements Runnable {
   private static final String TAG = "PatchRunner";
   final PatchRequest request;
   /**
    * Same object as request; the file paths are read through it.
    */
   final PatchRequest paths;
   /**
    * The request's handle; its output is set to the writer, so closing the handle closes the new
    * APK file.
    */
   final PatchResult report;
   final PatchStateListener listener;
   final PatchTaskStore taskStore;
   final CostTracker costTracker = new CostTracker();
   final PatchContext patchContext = new PatchContext();
   /**
    * Loaded at the start of run; bspatch reads its resume point from it and shouldContinue stores
    * it.
    */
   PatchTaskStore.TaskState state;
   private BsdiffCallback callback;
   /**
    * Volatile because deflate threads set it through fail while the patch thread and waiters read
    * it; zero means no error.
    */
   private volatile int errorCode;
   private String errorMsg;
   /**
    * Deflate blocks report errors here, so a failure on a pool thread ends the task just as one on
    * the patch thread does.
    */
   final DeflateTask.ErrorHandler errorHandler = new DeflateTask.ErrorHandler() {
      @Override
      public void onError(int code, String message) {
         PatchRunner.this.fail(code, message);
      }
   };

   public PatchRunner(PatchRequest request, PatchStateListener listener, PatchTaskStore taskStore) {
      this.request = request;
      this.paths = request;
      this.report = request.handle;
      this.listener = listener;
      this.taskStore = taskStore;
   }

   @Override
   public void run() {
      // A key with no unfinished row gives stage 0, a fresh start.
      this.state = this.taskStore.load(this.request.getTaskKey());
      boolean done = false;
      try {
         // Stage 2 means bspatch finished in an earlier run, so the task counts as done without
         // reading the patch.
         done = this.state.stage == 2 || this.patch();
      } catch (Throwable t) {
         this.fail(-40, "patch failed," + PatchLog.getStackTraceString(t));
      }

      // An error wins over the return value: the row is saved as finished, so load will not resume
      // it, and state 8 is sent.
      if(this.errorCode != 0) {
         this.taskStore.save(this.request.getTaskKey(), this.state, true);
         this.listener.onApkPatchState(this.request, 8, this.errorCode, this.errorMsg);
      } else if(!done) {
         this.listener.onApkPatchState(this.request, 4, 0, null);
      } else {
         // Marks the row finished so load ignores it and deleteFinishedOrExpiredTasks can remove
         // it.
         this.taskStore.save(this.request.getTaskKey(), this.state, true);
         this.listener.onApkPatchState(this.request, 7, 0, null);
      }
   }

   /**
    * Returns true when the new APK is complete, false when stopped or failed.
    */
   private boolean patch() throws IOException, InterruptedException {
      // Fresh start: files left by an earlier attempt are deleted so stale bytes cannot mix into
      // the new ones.
      if(this.state.stage == 0) {
         PatchFileUtils.deleteFile(this.paths.getOutputPath());
         PatchFileUtils.deleteFile(this.paths.getTempPath());
         this.state.stage = 1;
      }

      DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(this.request.patchPath)));
      RandomAccessFile old = null;
      RandomAccessFile raw = null;
      DataInputStream diff = null;
      DataInputStream extra = null;
      try {
         // Each block's targetOffset is the sum of the targetSize of the blocks before it; sizes
         // 10, 20 and 5 give offsets 0, 10 and 30.
         int count = in.readInt();
         int targetOffset = 0;
         for(int i = 0; i < count; ++i) {
            PatchBlock block = new PatchBlock(in.readInt(), in.readInt(), in.readInt(), targetOffset);
            this.patchContext.blocks.add(block);
            targetOffset += block.targetSize;
         }

         // The 32-byte bsdiff header: 8 magic bytes, then the compressed control length, the
         // compressed diff length and the new size, 8 bytes each.
         byte[] header = new byte[32];
         in.readFully(header);
         if(!"BSDIFF40".equals(new String(header, 0, 8, "US-ASCII"))) {
            throw new IOException("not a BSDIFF40 patch");
         }

         // Start of the control block: the 4-byte count, 12 bytes per table row, then the 32-byte
         // header; three blocks give 4 + 36 + 32 = 72.
         long ctrlStart = 4 + 12L * count + 32;
         int ctrlLength = offtin(header, 8);
         // The control stream follows the header directly in in, so it is read from there; diff
         // and extra get their own readers opened at their offsets.
         int[] ctrl = readControl(new BZip2CompressorInputStream(in));
         diff = new DataInputStream(new BZip2CompressorInputStream(this.openPatchAt(ctrlStart + ctrlLength)));
         extra = new DataInputStream(new BZip2CompressorInputStream(this.openPatchAt(ctrlStart + ctrlLength + offtin(header, 16))));
         old = new RandomAccessFile(this.request.oldApkPath, "r");
         raw = new RandomAccessFile(this.paths.getTempPath(), "rw");
         this.patchContext.writer = new PatchFileWriter(this.paths.getOutputPath());
         this.report.output = this.patchContext.writer;
         this.patchContext.deflateExecutor = new DeflateExecutor(this.paths.getTempPath());
         this.callback = new BsdiffCallback(this);
         return this.bspatch(ctrl, offtin(header, 24), old, raw, diff, extra);
      } finally {
         // Stops the pool and waits up to 30 seconds for running blocks before the temp-file
         // reader and the writer beneath them are closed.
         if(this.patchContext.deflateExecutor != null) {
            this.patchContext.deflateExecutor.shutdownNow();
            this.patchContext.deflateExecutor.awaitTermination(30L, TimeUnit.SECONDS);
         }

         Closer.closeStream(in);
         Closer.closeStream(diff);
         Closer.closeStream(extra);
         Closer.closeStream(old);
         Closer.closeStream(raw);
         // Closing the handle closes the output writer set above.
         Closer.closeStream(this.report);
      }
   }

   /**
    * Applies control triples (diff length, extra length, old seek) from the checkpoint on.
    */
   private boolean bspatch(int[] ctrl, int newSize, RandomAccessFile old, RandomAccessFile raw, DataInputStream diff, DataInputStream extra) throws IOException, InterruptedException {
      // Three ints per segment; a resumed run starts at bspatchProgress with the saved old and new
      // positions.
      int total = ctrl.length / 3;
      int oldPos = this.state.bspatchOldPos;
      int newPos = this.state.bspatchNewPos;
      byte[] buffer = new byte[65536];
      byte[] oldBuffer = new byte[65536];
      // bzip2 streams cannot seek, so on resume the diff and extra bytes of segments already
      // applied are read and thrown away.
      for(int i = 0; i < this.state.bspatchProgress; ++i) {
         skip(diff, ctrl[3 * i], buffer);
         skip(extra, ctrl[3 * i + 1], buffer);
      }

      // Raw output continues at the saved new position and overwrites anything written after the
      // last checkpoint.
      raw.seek(newPos);
      // ready is the last block whose raw bytes are all written and readyEnd is the raw offset
      // where it ends; both are worked out from zero on each run.
      int ready = -1;
      int readyEnd = 0;
      this.costTracker.begin(2, '\u2713');
      for(int i = this.state.bspatchProgress; i < total; ++i) {
         int diffLength = ctrl[3 * i];
         int extraLength = ctrl[3 * i + 1];
         // Rejects a corrupt triple before it can write past the declared new size.
         if(newPos + diffLength + extraLength > newSize) {
            throw new IOException("corrupt patch: segment " + i + " ends past the new size");
         }

         old.seek(oldPos);
         // Each new byte in the diff part is the diff byte plus the old byte at the same position,
         // wrapping mod 256.
         for(int n = 0; n < diffLength; n += buffer.length) {
            int length = Math.min(buffer.length, diffLength - n);
            diff.readFully(buffer, 0, length);
            old.readFully(oldBuffer, 0, length);
            for(int j = 0; j < length; ++j) {
               buffer[j] += oldBuffer[j];
            }

            raw.write(buffer, 0, length);
         }

         for(int n = 0; n < extraLength; n += buffer.length) {
            int length = Math.min(buffer.length, extraLength - n);
            extra.readFully(buffer, 0, length);
            raw.write(buffer, 0, length);
         }

         // The triple's third value moves the old position on from the end of the diff part and
         // may be negative.
         oldPos += diffLength + ctrl[3 * i + 2];
         newPos += diffLength + extraLength;
         ArrayList<PatchBlock> blocks = this.patchContext.blocks;
         // Moves past every block the new position now fully covers; with raw sizes 100 and 200,
         // newPos 250 makes block 0 ready and newPos 300 makes block 1 ready.
         while(ready + 1 < blocks.size() && readyEnd + blocks.get(ready + 1).rawSize <= newPos) {
            ++ready;
            readyEnd += blocks.get(ready).rawSize;
         }

         // Blocks are handed on only when ready passes the callback's lastIndex, which waitDeflate
         // and shouldContinue treat as the last queued block.
         if(ready > this.callback.lastIndex) {
            this.callback.deflateUpTo(ready);
         }

         if(i + 1 == total) {
            // the temp file goes at the last checkSegment, so every block must be written first
            this.waitDeflate();
            this.costTracker.end(2, '\u2714');
            PatchLog.info("cost analysis", "deflate done,cost = " + this.costTracker.get(2, '\u2714').getCost());
         }

         // A false checkpoint (stop or error) ends the loop without reporting this segment's
         // progress.
         if(!this.callback.checkSegment(i + 1, total, oldPos, newPos)) {
            return false;
         }

         this.listener.onApkPatchProgress(this.request, i + 1, total);
      }

      return true;
   }

   /**
    * Checkpoint: waits for the queued blocks, saves the state, and says whether to go on.
    */
   boolean shouldContinue() {
      // Every queued block must be written before the state is saved, so a resume never counts a
      // block that is not in the output.
      try {
         this.waitDeflate();
      } catch (InterruptedException e) {
         this.fail(-40, "patch interrupted");
      }

      if(this.errorCode != 0) {
         return false;
      }

      this.state.finishedBlockCount = this.callback.lastIndex + 1;
      this.taskStore.save(this.request.getTaskKey(), this.state, false);
      // A stop request takes effect here, after the checkpoint has been saved.
      return !this.request.handle.futureTask.stopping;
   }

   private void waitDeflate() throws InterruptedException {
      DeflateExecutor executor = this.patchContext.deflateExecutor;
      synchronized(executor) {
         // Waits until as many blocks are done as have been queued, or until fail sets an error
         // and notifies.
         while(this.errorCode == 0 && executor.doneCount < this.callback.lastIndex + 1) {
            executor.wait();
         }
      }
   }

   /**
    * Keeps the first error and wakes a checkpoint waiting for blocks.
    */
   private void fail(int code, String message) {
      PatchLog.error(TAG, message);
      // Before the pool exists nothing waits on it, so this object is locked instead; after that
      // the pool's monitor is the one waitDeflate waits on.
      Object lock = this.patchContext.deflateExecutor != null ? this.patchContext.deflateExecutor : this;
      synchronized(lock) {
         // Only the first error is kept; later ones are only logged.
         if(this.errorCode == 0) {
            this.errorMsg = message;
            this.errorCode = code;
         }

         lock.notifyAll();
      }
   }

   /**
    * Each bzip2 section needs its own reader over the patch file, started at that section's byte
    * offset.
    */
   private InputStream openPatchAt(long position) throws IOException {
      FileInputStream in = new FileInputStream(this.request.patchPath);
      in.getChannel().position(position);
      return new BufferedInputStream(in);
   }

   /**
    * Reads the whole decompressed control block; each triple takes 24 bytes, so 50 bytes give 2
    * triples (6 ints) and the last 2 bytes are dropped.
    */
   private static int[] readControl(InputStream in) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for(int n = in.read(buffer); n != -1; n = in.read(buffer)) {
         out.write(buffer, 0, n);
      }

      byte[] bytes = out.toByteArray();
      int[] ctrl = new int[bytes.length / 24 * 3];
      for(int i = 0; i < ctrl.length; ++i) {
         ctrl[i] = offtin(bytes, i * 8);
      }

      return ctrl;
   }

   /**
    * Reads and discards count bytes in buffer-sized chunks; a count of 0 reads nothing.
    */
   private static void skip(DataInputStream in, int count, byte[] buffer) throws IOException {
      for(int n = 0; n < count; n += buffer.length) {
         in.readFully(buffer, 0, Math.min(buffer.length, count - n));
      }
   }

   /**
    * bsdiff's offset: eight bytes little-endian, the top bit of the last one the sign.
    */
   private static int offtin(byte[] b, int offset) {
      // The magnitude comes from the low 63 bits, highest byte first; bytes 16,0,0,0,0,0,0,0x80
      // give 16 with the sign bit set, so -16. The result is cut to int.
      long value = b[offset + 7] & 0x7F;
      for(int i = 6; i >= 0; --i) {
         value = value * 256 + (b[offset + i] & 0xFF);
      }

      return (int)((b[offset + 7] & 0x80) != 0 ? -value : value);
   }

   /**
    * Per-run block table, deflate pool and output writer.
    */
   static class PatchContext {
      final ArrayList<PatchBlock> blocks = new ArrayList<PatchBlock>();
      DeflateExecutor deflateExecutor;
      PatchFileWriter writer;
   }

   /**
    * Deflate pool of one task: reads each block's raw bytes when it is queued and counts blocks
    * done (run here, or finished in an earlier run).
    */
   static class DeflateExecutor extends PatchThreadPool {
      /**
       * One reader of the temp file, used only by the thread that queues blocks and closed when
       * the pool terminates.
       */
      private final RandomAccessFile source;
      int doneCount;

      DeflateExecutor(String rawPath) throws FileNotFoundException {
         // Two fixed threads and an unbounded queue, so queuing never rejects a block while the
         // pool runs.
         super(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
         this.source = new RandomAccessFile(rawPath, "r");
      }

      /**
       * Loads the block's raw bytes on the calling thread before queuing, so pool threads never
       * read the temp file; a read failure is rethrown unchecked.
       */
      void execute(DeflateTask task) {
         try {
            task.load(this.source);
         } catch (IOException e) {
            throw new UncheckedIOException(e);
         }

         super.execute(task);
      }

      /**
       * Synchronized on the pool, the same monitor that waitDeflate waits on and fail notifies.
       */
      synchronized void markDone() {
         ++this.doneCount;
         this.notifyAll();
      }

      @Override
      protected void afterExecute(Runnable task, Throwable t) {
         this.markDone();
      }

      @Override
      protected void terminated() {
         // Closes the temp-file reader once the last worker has stopped.
         Closer.closeStream(this.source);
      }
   }

   /**
    * Times keyed by stage and step.
    */
   static class CostTracker {
      private final HashMap<Integer, Cost> costs = new HashMap<Integer, Cost>();

      synchronized Cost get(int stage, char step) {
         // The stage goes in the high 16 bits and the step char in the low 16; stage 2 gives
         // 131072 plus the char's code.
         Integer key = stage << 16 | step;
         Cost cost = this.costs.get(key);
         if(cost == null) {
            cost = new Cost();
            this.costs.put(key, cost);
         }

         return cost;
      }

      void begin(int stage, char step) {
         this.get(stage, step).beginTime = System.currentTimeMillis();
      }

      void end(int stage, char step) {
         Cost cost = this.get(stage, step);
         cost.cost = System.currentTimeMillis() - cost.beginTime;
      }
   }

   static class Cost {
      long beginTime;
      long cost;

      long getBeginTime() {
         return this.beginTime;
      }

      long getCost() {
         return this.cost;
      }
   }
}
