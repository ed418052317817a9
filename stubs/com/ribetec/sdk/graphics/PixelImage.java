// Stand-in for an unpublished library.
package com.ribetec.sdk.graphics;

import java.util.function.Consumer;

public class PixelImage {
    protected final int   width;
    protected final int   height;
    protected final int[] gray;

    protected PixelImage(int width, int height) {
        this.width  = width;
        this.height = height;
        this.gray   = new int[width * height];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int bytesPerRow() {
        return (width + 7) / 8;
    }

    public PixelImage createScaled(int maxWidth, int maxHeight) {
        double scale = Math.min((double) maxWidth / width, (double) maxHeight / height);
        PixelImage scaled = new PixelImage(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)));
        for (int i = 0; i < scaled.gray.length; i++) {
            scaled.gray[i] = gray[(int) (i / scaled.width / scale) * width + (int) (i % scaled.width / scale)];
        }
        return scaled;
    }

    public PixelImage transform(Consumer<PixelImage> transformation) {
        transformation.accept(this);
        return this;
    }

    public byte[] raster(int threshold) {
        byte[] raster = new byte[bytesPerRow() * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (gray[y * width + x] < threshold) raster[y * bytesPerRow() + x / 8] |= 0x80 >> (x % 8);
            }
        }
        return raster;
    }

    public static int calculateOtsuThreshold(PixelImage image) {
        double[] histogram = new double[256];
        double sum = 0, countBelow = 0, sumBelow = 0, best = 0;
        for (int it : image.gray) {
            histogram[it]++;
            sum += it;
        }
        int threshold = 128;
        for (int t = 1; t < 256; t++) {
            countBelow += histogram[t - 1];
            sumBelow   += (t - 1) * histogram[t - 1];
            double countAbove = image.gray.length - countBelow;
            double diff       = sumBelow / countBelow - (sum - sumBelow) / countAbove;
            double variance   = countBelow * countAbove * diff * diff;
            if (variance > best) {
                best      = variance;
                threshold = t;
            }
        }
        return threshold;
    }
}
