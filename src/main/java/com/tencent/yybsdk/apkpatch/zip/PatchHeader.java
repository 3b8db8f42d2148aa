package com.tencent.yybsdk.apkpatch.zip;

import java.nio.ByteBuffer;

/**
 * A zip local file header.
 */
public class PatchHeader {
   public short versionNeeded;
   public short flags;
   public short compressionMethod;
   public short lastModTime;
   public short lastModDate;
   public int crc32;
   public int compressedSize;
   public int uncompressedSize;
   public short fileNameLength;
   public short extraLength;
   public byte[] fileName;
   public byte[] extra;

   /**
    * Reads a header from a little-endian buffer positioned at its signature; the buffer is left
    * at the entry data.
    */
   public PatchHeader(ByteBuffer in) {
      // The signature is skipped, not checked.
      in.getInt();
      this.versionNeeded = in.getShort();
      this.flags = in.getShort();
      this.compressionMethod = in.getShort();
      this.lastModTime = in.getShort();
      this.lastModDate = in.getShort();
      // When flag bit 3 is set, these three fields may be zero; the real values follow the data in
      // a descriptor.
      this.crc32 = in.getInt();
      this.compressedSize = in.getInt();
      this.uncompressedSize = in.getInt();
      this.fileNameLength = in.getShort();
      this.extraLength = in.getShort();
      // Zip lengths are unsigned 16-bit. Masking reads 0xFFFF as 65535 instead of -1, which would
      // make the array size negative. A buffer that is too short throws on get.
      this.fileName = new byte[this.fileNameLength & 0xFFFF];
      in.get(this.fileName);
      this.extra = new byte[this.extraLength & 0xFFFF];
      in.get(this.extra);
   }
}
