/* Stand-in for the TaoJin SDK's stream helper. */
package com.fc.tjcpl.sdk.io;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {
    /** Closes quietly; null is ignored. */
    public static void closeAll(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
