/*
 * Static helpers used by the patch code, so both flags apply to every caller. Each line goes to
 * the shell Logger and, through toFile, can also go to a file.
 */
package com.tencent.yybsdk.apkpatch.util;

import android.util.Log;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Logs through the shell Logger; debug lines only when debugEnabled, and every line is also appended
 * to apkpatch.log in PatchConfig's folder when fileLogEnabled.
 */
public class PatchLog {
   public static boolean debugEnabled;
   public static boolean fileLogEnabled;

   public static void debug(String tag, String msg) {
      if(debugEnabled) {
         Logger.d(tag, msg);
         toFile("D", tag, msg);
      }
   }

   public static void info(String tag, String msg) {
      // Info lines go to the shell Logger's debug level.
      Logger.d(tag, msg);
      toFile("I", tag, msg);
   }

   public static void warn(String tag, String msg) {
      Logger.w(tag, msg);
      toFile("W", tag, msg);
   }

   public static void error(String tag, String msg) {
      Logger.e(tag, msg);
      toFile("E", tag, msg);
   }

   public static String getStackTraceString(Throwable t) {
      return Log.getStackTraceString(t);
   }

   /**
    * Synchronized so lines from the patch and deflate threads do not interleave; the file is
    * opened for appending and closed again for each line.
    */
   private static synchronized void toFile(String level, String tag, String msg) {
      File dir = PatchConfig.getInstance().getLogDir();
      // Nothing is written until init has set the folder.
      if(!fileLogEnabled || dir == null) {
         return;
      }

      try {
         FileWriter writer = new FileWriter(new File(dir, "apkpatch.log"), true);
         writer.write(level + "/" + tag + ": " + msg + "\n");
         writer.close();
      } catch (IOException e) {
         // A failed write is only logged.
         Logger.e(tag, e);
      }
   }
}
