/*
 * Turns one queued block into bytes of the new APK on a pool thread. For a zipped block it parses
 * the local header, takes a CRC32 of the inflated data and deflates it. It then writes the header,
 * the data and an optional descriptor at the block's target offset while holding the shared
 * writer's lock. Errors, including running out of memory, go to the error handler and do not leave
 * run.
 */
package com.tencent.yybsdk.apkpatch.deflate;

import com.tencent.yybsdk.apkpatch.util.PatchLog;
import com.tencent.yybsdk.apkpatch.zip.PatchEntryHeader;
import com.tencent.yybsdk.apkpatch.zip.PatchHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Writes a block: mode 0 as it is; otherwise the raw block is a zip local header and the entry's
 * inflated data, written as the header, the data deflated at level mode and, when flag bit 3 is
 * set, a data descriptor.
 */
public class DeflateWorker extends DeflateTask {

   public DeflateWorker(int outputOffset, int targetOffset, int targetSize, int rawSize, int mode) {
      super(outputOffset, targetOffset, targetSize, rawSize, mode);
   }

   @Override
   public void run() {
      try {
         // Zip fields are little-endian.
         ByteBuffer data = ByteBuffer.wrap(this.raw).order(ByteOrder.LITTLE_ENDIAN);
         PatchHeader header = null;
         PatchEntryHeader entryHeader = null;
         if(this.mode != 0) {
            header = new PatchHeader(data);
            // Parsing the header moves the position past it, so what remains is the entry's
            // inflated data.
            int size = data.remaining();
            CRC32 crc = new CRC32();
            crc.update(this.raw, data.position(), size);
            data = ByteBuffer.wrap(this.deflate(data.position(), size));
            entryHeader = new PatchEntryHeader((int)crc.getValue(), data.remaining(), size);
         }

         // Drops the raw bytes before the write so they can be collected while the writer is busy.
         this.raw = null;
         // Pool threads share one writer, so one block's seek and writes must not interleave with
         // another's.
         synchronized(this.writer) {
            this.writer.seek(this.targetOffset);
            if(header != null) {
               this.writer.writeHeader(header);
            }

            this.writer.write(data);
            if(header != null && (header.flags & 8) != 0) {
               this.writer.writeEntryHeader(entryHeader);
            }

            int written = this.writer.getPosition() - this.targetOffset;
            this.writer.flush();
            // A size different from the table's targetSize would shift every later block, so it
            // fails the task.
            if(written != this.targetSize) {
               throw new IOException("block at " + this.targetOffset + " is " + written + " bytes, table says " + this.targetSize);
            }
         }
      } catch (OutOfMemoryError oom) {
         this.errorHandler.onError(-60, "deflate OOM," + PatchLog.getStackTraceString(oom));
      } catch (Exception e) {
         this.errorHandler.onError(-61, "deflate failed," + PatchLog.getStackTraceString(e));
      }
   }

   private byte[] deflate(int offset, int length) {
      // nowrap true gives raw deflate data without the zlib wrapper, which is how zip entries
      // store it.
      Deflater deflater = new Deflater(this.mode, true);
      deflater.setInput(this.raw, offset, length);
      deflater.finish();
      // The starting capacity is only a guess; 1000 input bytes start it at 564.
      ByteArrayOutputStream out = new ByteArrayOutputStream(length / 2 + 64);
      byte[] buffer = new byte[8192];
      while(!deflater.finished()) {
         out.write(buffer, 0, deflater.deflate(buffer));
      }

      // Frees the deflater's native memory.
      deflater.end();
      return out.toByteArray();
   }
}
