/*
 * Stand-in for me.xiaopan.java.io.IOUtils (a utility library that is not served): only the members
 * the code calls.
 */
package me.xiaopan.java.io;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
