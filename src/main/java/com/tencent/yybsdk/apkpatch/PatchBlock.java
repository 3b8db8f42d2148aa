package com.tencent.yybsdk.apkpatch;

/**
 * One row of the patch's block table: rawSize bytes of bspatch output become targetSize bytes of
 * the new APK at targetOffset. Mode 0 copies them; mode 1..9 is a zip entry (local header and
 * inflated data) deflated at that level.
 */
public class PatchBlock {
   final int rawSize;
   final int targetSize;
   final int mode;
   /**
    * Sum of the targetSize of all earlier blocks: target sizes 100 and 250 give offsets 0, 100 and
    * 350.
    */
   final int targetOffset;

   PatchBlock(int rawSize, int targetSize, int mode, int targetOffset) {
      this.rawSize = rawSize;
      this.targetSize = targetSize;
      this.mode = mode;
      this.targetOffset = targetOffset;
   }
}
