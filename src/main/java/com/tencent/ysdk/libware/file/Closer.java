package com.tencent.ysdk.libware.file;

/** The same Closer under the host-side name; closeStream is inherited. */
public class Closer extends com.tencent.ysdk.shell.libware.file.Closer {
}
