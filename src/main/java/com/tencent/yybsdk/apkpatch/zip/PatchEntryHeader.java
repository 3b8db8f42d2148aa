package com.tencent.yybsdk.apkpatch.zip;

/**
 * A zip data descriptor (written after the entry data when flag bit 3 is set).
 */
public class PatchEntryHeader {
   /** "PK\7\b" as PatchFileWriter puts it, unconverted. */
   public final int signature = 0x504B0708;
   public final int crc32;
   public final int compressedSize;
   public final int uncompressedSize;

   /**
    * Values are kept as given; any byte-order conversion is left to the writer.
    */
   public PatchEntryHeader(int crc32, int compressedSize, int uncompressedSize) {
      this.crc32 = crc32;
      this.compressedSize = compressedSize;
      this.uncompressedSize = uncompressedSize;
   }
}
