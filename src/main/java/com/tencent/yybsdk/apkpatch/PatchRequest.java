package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.result.PatchResult;

/**
 * One patch job: the installed (old) APK, the downloaded patch and where the new APK goes. The raw
 * (inflated) new data is kept beside the output until bspatch ends.
 */
public class PatchRequest {
   public final PatchResult handle;
   final String oldApkPath;
   final String patchPath;
   private final String outputPath;

   public PatchRequest(String taskKey, String oldApkPath, String patchPath, String outputPath) {
      // Each request gets its own handle, and its task key keys the checkpoint row.
      this.handle = new PatchResult(taskKey);
      this.oldApkPath = oldApkPath;
      this.patchPath = patchPath;
      this.outputPath = outputPath;
   }

   public String getTaskKey() {
      return this.handle.getTaskKey();
   }

   public String getOutputPath() {
      return this.outputPath;
   }

   public String getTempPath() {
      // Holds the raw bspatch output, e.g. new.apk gives new.apk.tmp; it is deleted only when the
      // task is at stage 0.
      return this.outputPath + ".tmp";
   }

   @Override
   public String toString() {
      return "PatchRequest{key=" + this.getTaskKey() + ", old=" + this.oldApkPath + ", patch=" + this.patchPath + ", output=" + this.outputPath + "}";
   }
}
