// Stand-in for an unpublished library.
package com.ribetec.sdk.graphics;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class PixelImageSwing extends PixelImage {
    public PixelImageSwing(InputStream in) throws IOException {
        this(read(in));
    }

    public PixelImageSwing(BufferedImage image) {
        super(image.getWidth(), image.getHeight());
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb  = image.getRGB(x, y), alpha = argb >>> 24;
                int luma  = (299 * (argb >> 16 & 255) + 587 * (argb >> 8 & 255) + 114 * (argb & 255)) / 1000;
                gray[y * width + x] = (luma * alpha + 255 * (255 - alpha)) / 255;
            }
        }
    }

    private static BufferedImage read(InputStream in) throws IOException {
        BufferedImage image = ImageIO.read(in);
        if (image == null) throw new IOException("Unsupported image format");
        return image;
    }
}
