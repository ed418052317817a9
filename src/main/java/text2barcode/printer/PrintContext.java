/*
 * Prints raw data to the printer named by a template and looks that printer up again on each call.
 */
package text2barcode.printer;

import java.io.InputStream;

import text2barcode.app.template.T2bTemplate;
import text2barcode.storage.AppData;

public class PrintContext {
    public final T2bTemplate template;

    public PrintContext(T2bTemplate template) {
        this.template = template;
    }

    private LabelPrintExecutor executor() throws Exception {
        LabelPrintExecutor executor = new LabelPrintExecutor();
        // The template's printer field must equal an installed driver printer name, or the print
        // call throws.
        executor.printers.add(PrinterSocketFactory.createByUid(template.printer, "driver"));
        return executor;
    }

    public void printRaw(InputStream in) throws Exception {
        executor().print(in.readAllBytes());
    }

    public void printRaw(String text) throws Exception {
        // Uses the webCodePage setting, which is UTF-8 unless appdata.json sets another, and with
        // ISO-8859-1 ñ goes out as one byte.
        executor().execute(text, AppData.get().webCodePage);
    }
}
