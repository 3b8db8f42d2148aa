/*
 * Writes a patched file through a RandomAccessFile, batching small writes in an 8 KB buffer before
 * they reach the file channel. bytesWritten counts bytes already handed to the channel, or the
 * position set by seek or skipBytes, and getPosition adds what is still buffered. Each public
 * method is synchronized on the writer. Buffered bytes reach the file only through flush, or
 * through a later write that does not fit.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.zip.LittleEndian;
import com.tencent.yybsdk.apkpatch.zip.PatchEntryHeader;
import com.tencent.yybsdk.apkpatch.zip.PatchHeader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class PatchFileWriter extends RandomAccessFile {
   private FileChannel channel;
   /**
    * Keeps ByteBuffer's default big-endian order, so multi-byte fields go through
    * LittleEndian.convert before being put; the entry signature is put as given.
    */
   private ByteBuffer buffer = ByteBuffer.allocate(8192);
   private int bytesWritten = 0;

   public PatchFileWriter(String path) throws FileNotFoundException {
      super(path, "rw");
      this.channel = this.getChannel();
   }

   /**
    * Bypasses the buffer; callers flush first, so earlier buffered bytes still land before these.
    */
   private synchronized void writeDirect(ByteBuffer data) throws IOException {
      int written = this.channel.write(data);
      this.bytesWritten += written;
   }

   public synchronized int getPosition() {
      return this.bytesWritten + this.buffer.position();
   }

   /**
    * An int overload, not RandomAccessFile.seek(long); flush beforehand, since buffered bytes go
    * wherever the channel points when they are flushed.
    */
   public synchronized void seek(int position) throws IOException {
      this.channel.position(position);
      this.bytesWritten = position;
   }

   public synchronized void writeEntryHeader(PatchEntryHeader entryHeader) throws IOException {
      // Flushes unless all four ints, 16 bytes, fit.
      if(this.buffer.remaining() < 16) {
         this.flush();
      }

      this.buffer.putInt(entryHeader.signature);
      this.buffer.putInt(LittleEndian.convert(entryHeader.crc32));
      this.buffer.putInt(LittleEndian.convert(entryHeader.compressedSize));
      this.buffer.putInt(LittleEndian.convert(entryHeader.uncompressedSize));
   }

   public synchronized void writeHeader(PatchHeader header) throws IOException {
      // 30 bytes is the fixed part: 4 for the signature, seven shorts for 14 and three ints for
      // 12.
      if(this.buffer.remaining() < 30) {
         this.flush();
      }

      // zip local file header signature
      this.buffer.putInt(1347093252);
      this.buffer.putShort(LittleEndian.convert(header.versionNeeded));
      this.buffer.putShort(LittleEndian.convert(header.flags));
      this.buffer.putShort(LittleEndian.convert(header.compressionMethod));
      this.buffer.putShort(LittleEndian.convert(header.lastModTime));
      this.buffer.putShort(LittleEndian.convert(header.lastModDate));
      this.buffer.putInt(LittleEndian.convert(header.crc32));
      this.buffer.putInt(LittleEndian.convert(header.compressedSize));
      this.buffer.putInt(LittleEndian.convert(header.uncompressedSize));
      this.buffer.putShort(LittleEndian.convert(header.fileNameLength));
      this.buffer.putShort(LittleEndian.convert(header.extraLength));
      if(header.fileNameLength > 0) {
         if(this.buffer.remaining() < header.fileNameLength) {
            this.flush();
         }

         // A name still longer than the emptied buffer, over 8192 bytes, is written straight to
         // the channel.
         if(this.buffer.remaining() < header.fileNameLength) {
            this.writeDirect(ByteBuffer.wrap(header.fileName));
         } else {
            this.buffer.put(header.fileName);
         }
      }

      if(header.extraLength > 0) {
         if(this.buffer.remaining() < header.extraLength) {
            this.flush();
         }

         if(this.buffer.remaining() < header.extraLength) {
            this.writeDirect(ByteBuffer.wrap(header.extra));
         } else {
            this.buffer.put(header.extra);
         }
      }

   }

   public synchronized void write(ByteBuffer data) throws IOException {
      // With 8000 bytes buffered, a 500-byte write flushes and then buffers, while a 10000-byte
      // write flushes and goes straight to the channel.
      if(this.buffer.remaining() < data.remaining()) {
         this.flush();
      }

      if(this.buffer.remaining() < data.remaining()) {
         this.writeDirect(data);
      } else {
         this.buffer.put(data);
      }

   }

   public synchronized void flush() throws IOException {
      if(this.buffer.position() > 0) {
         // The count is taken before the flip, while position still equals the buffered length.
         this.bytesWritten += this.buffer.position();
         ((Buffer)this.buffer).flip();
         this.channel.write(this.buffer);
         ((Buffer)this.buffer).clear();
      }

   }

   @Override
   public synchronized int skipBytes(int count) throws IOException {
      // Buffered bytes must reach the channel before its position moves, or they would land past
      // the skipped gap; bytesWritten advances by count, as the gap is part of the file.
      this.flush();
      this.channel.position(this.channel.position() + count);
      this.bytesWritten += count;
      return count;
   }
}
