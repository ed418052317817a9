/*
 * Holds one uploaded file's bytes, and both accessors share the same array, so a change through
 * either is seen by the other.
 */
package text2barcode.modules.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class Part {
    private final byte[] content;

    public Part(byte[] content) {
        this.content = content;
    }

    public byte[] contentAsBytes() {
        return content;
    }

    public InputStream contentAsInpuStream() {
        return new ByteArrayInputStream(content);
    }
}
