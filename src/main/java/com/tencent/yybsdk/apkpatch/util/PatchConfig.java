package com.tencent.yybsdk.apkpatch.util;

import android.content.Context;

import java.io.File;

/**
 * Settings taken from the app: the folder of the patch log file.
 */
public class PatchConfig {
   private static PatchConfig instance;
   private File logDir;

   /**
    * Synchronized so two first calls cannot create two instances.
    */
   public static synchronized PatchConfig getInstance() {
      if(instance == null) {
         instance = new PatchConfig();
      }

      return instance;
   }

   public void init(Context context) {
      this.logDir = context.getFilesDir();
   }

   /**
    * Null until init runs; PatchLog then skips file logging.
    */
   public File getLogDir() {
      return this.logDir;
   }
}
