// Stand-in for an unpublished library.
package com.ribetec.sdk.zpl.image;

import java.util.HexFormat;

import com.ribetec.sdk.graphics.PixelImage;

public class ZplLibImage {
    private final int x;
    private final int y;
    private final PixelImage image;
    private int threshold = 128;

    public ZplLibImage(int x, int y, PixelImage image) {
        this.x     = x;
        this.y     = y;
        this.image = image;
    }

    public ZplLibImage setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public String getZplCode() {
        byte[] raster = image.raster(threshold);
        return "^FO" + x + "," + y + "^GFA," + raster.length + "," + raster.length + "," + image.bytesPerRow() + ","
                + HexFormat.of().withUpperCase().formatHex(raster) + "^FS";
    }
}
