package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Worker pool for patch tasks and their deflate blocks.
 */
public class PatchThreadPool extends ThreadPoolExecutor {

   public PatchThreadPool(int coreSize, int maxSize, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
      // With an unbounded queue, ThreadPoolExecutor never grows beyond coreSize threads.
      super(coreSize, maxSize, keepAlive, unit, queue);
   }
}
