package com.tencent.yybsdk.apkpatch.zip;

/**
 * Swaps byte order, so a big-endian ByteBuffer put writes zip's little-endian fields.
 */
public class LittleEndian {

   public static short convert(short value) {
      return Short.reverseBytes(value);
   }

   /**
    * For example, 0x04034B50 becomes 0x504B0304.
    */
   public static int convert(int value) {
      return Integer.reverseBytes(value);
   }
}
