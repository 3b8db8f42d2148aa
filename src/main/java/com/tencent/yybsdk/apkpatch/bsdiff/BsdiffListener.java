package com.tencent.yybsdk.apkpatch.bsdiff;

/**
 * Called by the bspatch loop after each segment (one control triple of the bsdiff patch).
 */
public interface BsdiffListener {
   /** Blocks up to index (inclusive) have all their raw bytes written. */
   void deflateUpTo(int index);

   /** Returns false to stop the loop. */
   boolean checkSegment(int progress, int total, int oldPos, int newPos);
}
