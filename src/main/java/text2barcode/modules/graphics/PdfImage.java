/*
 * Renders the pages of a loaded PDF as images, so that a PDF can be handled through the shared
 * `ImageSequence` interface. Each constructor loads a `PDDocument` and builds one `PDFRenderer`
 * over it. Page count and page images come from that pair, and rendering only works until `close`
 * releases the document.
 */
package text2barcode.modules.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

@SuppressWarnings("unused")
public class PdfImage extends ImageSequence {
    public final PDDocument document;
    public final PDFRenderer  pdfRenderer;

    @SuppressWarnings("resource")
    public PdfImage(InputStream inputStream) throws IOException {
        document    = PDDocument.load(inputStream);
        pdfRenderer = new PDFRenderer(document);
    }

    @SuppressWarnings("resource")
    public PdfImage(File pdf) throws IOException {
        document    = PDDocument.load(pdf);
        pdfRenderer = new PDFRenderer(document);
    }

    @SuppressWarnings("resource")
    public PdfImage(String pdf) throws IOException {
        // A path string is wrapped in a `File` and loaded through the `File` constructor.
        this(new File(pdf));
    }


    @Override
    public BufferedImage getImage(int pageIndex) throws IOException{
        // A scale of 4.0 renders at four times PDFBox's 72 DPI base, which is 288 DPI. For
        // example, a 612x792-point page becomes a 2448x3168-pixel image.
        return pdfRenderer.renderImage(pageIndex, 4.0F);
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public void close() throws IOException {
        document.close();
    }

    /**
     * Writes each rendered page to a PNG file named after its index.
     */
    public static void main(String[] args) {
        try (PdfImage pdfImage = new PdfImage("C:\\Users\\user\\Downloads\\imges\\F00468-5.pdf")) {
            List<BufferedImage> images = pdfImage.list();
            for (int index = 0; index < images.size(); index++) {
                BufferedImage    img    = images.get(index);
                File   output = new File("C:\\Users\\user\\Downloads\\imges\\" + index + ".png");
                ImageIO.write(img, "png", output);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
