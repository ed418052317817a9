/*
 * Wraps a stream and records every byte read through it, so the raw input can be recovered after a
 * parser has consumed part of it.
 */
package text2barcode.modules.http;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class InputStreamWithCapture extends FilterInputStream {
    private final ByteArrayOutputStream capture = new ByteArrayOutputStream();

    public InputStreamWithCapture(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        if (b >= 0) capture.write(b);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // Only reads that return data are recorded, so -1 at end of stream adds nothing.
        if (n > 0) capture.write(b, off, n);
        return n;
    }

    public ByteArrayOutputStream consume() throws IOException {
        // Drains the rest of the source into the capture and blocks until the source ends, giving
        // every byte seen, read or not.
        in.transferTo(capture);
        return capture;
    }
}
