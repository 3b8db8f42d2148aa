package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.FutureTask;

/**
 * The submitted form of a runner; stopping is set by its result's stop().
 */
public class PatchFutureTask extends FutureTask<Object> {
   public final PatchRunner runner;
   public volatile boolean stopping;

   public PatchFutureTask(PatchRunner runner) {
      super(runner, null);
      this.runner = runner;
      // Lets the handle's stop() set stopping, which the runner reads at each checkpoint.
      runner.request.handle.futureTask = this;
   }
}
