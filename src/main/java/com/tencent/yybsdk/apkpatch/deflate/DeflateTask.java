package com.tencent.yybsdk.apkpatch.deflate;

import com.tencent.yybsdk.apkpatch.PatchFileWriter;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One block to turn from raw bspatch output (at outputOffset) into new APK bytes (at targetOffset).
 */
public abstract class DeflateTask implements Runnable {

   public interface ErrorHandler {
      void onError(int errorCode, String errorMsg);
   }

   /**
    * outputOffset is where the block starts in the temp raw file; targetOffset is where it lands
    * in the new APK.
    */
   protected final int outputOffset;
   protected final int targetOffset;
   protected final int targetSize;
   protected final int rawSize;
   protected final int mode;
   protected PatchFileWriter writer;
   protected ErrorHandler errorHandler;
   /**
    * Holds rawSize bytes from load until the worker drops them, so every queued block keeps its
    * bytes in memory.
    */
   protected byte[] raw;

   protected DeflateTask(int outputOffset, int targetOffset, int targetSize, int rawSize, int mode) {
      this.outputOffset = outputOffset;
      this.targetOffset = targetOffset;
      this.targetSize = targetSize;
      this.rawSize = rawSize;
      this.mode = mode;
   }

   public void setWriter(PatchFileWriter writer) {
      this.writer = writer;
   }

   public void setErrorHandler(ErrorHandler errorHandler) {
      this.errorHandler = errorHandler;
   }

   /**
    * Reads the block's raw bytes; called when the block is queued.
    */
   public void load(RandomAccessFile source) throws IOException {
      // Throws EOFException if the temp file ends before outputOffset + rawSize.
      this.raw = new byte[this.rawSize];
      source.seek(this.outputOffset);
      source.readFully(this.raw);
   }
}
