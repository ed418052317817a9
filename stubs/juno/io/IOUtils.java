// Stand-in for an unpublished library.
package juno.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;

public class IOUtils {
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        }
        catch (Exception ignored) {
        }
    }

    public static ByteArrayOutputStream arrayOutputStream() {
        return new ByteArrayOutputStream();
    }
}
