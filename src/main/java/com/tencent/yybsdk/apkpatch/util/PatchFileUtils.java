/*
 * Deletes one file by path; false when nothing was deleted.
 */
package com.tencent.yybsdk.apkpatch.util;

import java.io.File;

public class PatchFileUtils {

   public static boolean deleteFile(String path) {
      return new File(path).delete();
   }
}
