/*
 * A Module subclass whose only behaviour is setting its name to "h5game".
 */
package com.tencent.ysdk.shell.module.h5game;

import com.tencent.ysdk.shell.module.Module;

public class H5GameModule extends Module {
    public H5GameModule() {
        name = "h5game";
    }
}
