/*
 * Abstract source of image pages, where subclasses supply the page count and render each page. The
 * base class offers an eager list and a one-pass Enumeration over the same pages.
 */
package text2barcode.modules.graphics;

import java.awt.image.BufferedImage;
import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class ImageSequence implements Enumeration<BufferedImage>, Closeable {
    /**
     * Cursor for the Enumeration that only moves forward, so a sequence enumerates once, while
     * list() ignores it and can be called repeatedly.
     */
    private int index;

    public abstract BufferedImage getImage(int index) throws IOException;

    public abstract int getPageCount();

    public List<BufferedImage> list() throws IOException {
        List<BufferedImage> images = new ArrayList<>();
        for (int i = 0; i < getPageCount(); i++) images.add(getImage(i));
        return images;
    }

    @Override
    public boolean hasMoreElements() {
        return index < getPageCount();
    }

    @Override
    public BufferedImage nextElement() {
        try {
            return getImage(index++);
        }
        catch (IOException e) {
            // Enumeration cannot throw checked exceptions, so render failures surface unchecked,
            // and the cursor has already moved past the failed page.
            throw new UncheckedIOException(e);
        }
    }
}
