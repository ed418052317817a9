// Stand-in for an unpublished library.
package com.ribetec.sdk.escpos;

import java.io.IOException;
import java.io.OutputStream;

import com.ribetec.sdk.escpos.image.BitImageConfig;
import com.ribetec.sdk.graphics.PixelImage;

public class EscPos {
    public enum Justification { Left, Center, Right }

    private final OutputStream out;

    public EscPos(OutputStream out) {
        this.out = out;
    }

    public void init() throws IOException {
        out.write(new byte[] {0x1B, '@'});
    }

    public void write(PixelImage image, BitImageConfig config) throws IOException {
        int w = image.bytesPerRow(), h = image.getHeight();
        out.write(new byte[] {0x1B, 'a', (byte) config.justification.ordinal(),
                              0x1D, 'v', '0', 0, (byte) w, (byte) (w >> 8), (byte) h, (byte) (h >> 8)});
        out.write(image.raster(config.threshold));
    }
}
