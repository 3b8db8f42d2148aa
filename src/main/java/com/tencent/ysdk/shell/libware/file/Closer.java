package com.tencent.ysdk.shell.libware.file;

import java.io.Closeable;
import java.io.IOException;

/**
 * Lets finally blocks close streams without their own try/catch.
 */
public class Closer {

    /** Closes the stream if there is one; an error while closing is ignored. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            // Only IOException is caught and logged. Runtime exceptions still propagate.
            stream.close();
        } catch (IOException e) {
            Logger.w("Closer", e.toString());
        }
    }
}
