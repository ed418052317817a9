// Stand-in for an unpublished library.
package com.ribetec.sdk.tspl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.ribetec.sdk.graphics.PixelImage;

public class Tspl {
    private final OutputStream out;

    public Tspl(OutputStream out) {
        this.out = out;
    }

    private void command(String command) throws IOException {
        out.write((command + "\r\n").getBytes(StandardCharsets.US_ASCII));
    }

    public void cls() throws IOException {
        command("CLS");
    }

    public void bitmap(int x, int y, int mode, PixelImage image, int threshold) throws IOException {
        byte[] raster = image.raster(threshold);
        for (int i = 0; i < raster.length; i++) raster[i] = (byte) ~raster[i];
        String head = "BITMAP " + x + "," + y + "," + image.bytesPerRow() + "," + image.getHeight() + "," + mode + ",";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(raster);
        command("");
    }

    public void copys(int m, int n) throws IOException {
        command("PRINT " + m + "," + n);
    }
}
