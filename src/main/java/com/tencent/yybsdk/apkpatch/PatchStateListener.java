package com.tencent.yybsdk.apkpatch;

/**
 * Progress and state of a patch task. States sent: 4 stopped (resumable), 7 finished, 8 failed
 * (errorCode and errorMsg tell why).
 */
public interface PatchStateListener {
   /**
    * progress counts control segments applied out of total, not bytes.
    */
   void onApkPatchProgress(PatchRequest request, int progress, int total);

   void onApkPatchState(PatchRequest request, int state, int errorCode, String errorMsg);
}
