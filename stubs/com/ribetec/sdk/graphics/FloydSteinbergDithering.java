// Stand-in for an unpublished library.
package com.ribetec.sdk.graphics;

import java.util.function.Consumer;

public class FloydSteinbergDithering implements Consumer<PixelImage> {
    @Override
    public void accept(PixelImage image) {
        int w = image.width, h = image.height;
        float[] level = new float[image.gray.length];
        for (int i = 0; i < level.length; i++) level[i] = image.gray[i];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int   i     = y * w + x;
                int   out   = level[i] < 128 ? 0 : 255;
                float error = level[i] - out;
                image.gray[i] = out;
                if (x + 1 < w) level[i + 1] += error * 7 / 16;
                if (y + 1 < h) {
                    if (x > 0) level[i + w - 1] += error * 3 / 16;
                    level[i + w] += error * 5 / 16;
                    if (x + 1 < w) level[i + w + 1] += error / 16;
                }
            }
        }
    }
}
