/*
 * Module named "launchGift"; everything besides its name comes from Module.
 */
package com.tencent.ysdk.shell.module.launchgift.impl;

import com.tencent.ysdk.shell.module.Module;

public class LaunchGiftModule extends Module {
    public LaunchGiftModule() {
        name = "launchGift";
    }
}
