/*
 * Sends the same raw bytes to each attached printer in list order, and with no printers print does
 * nothing.
 */
package text2barcode.printer;

import com.ribetec.sdk.printer.PrinterSocket;

import java.util.ArrayList;
import java.util.List;

public class LabelPrintExecutor {
    public final List<PrinterSocket> printers = new ArrayList<>();

    public void print(byte[] data) throws Exception {
        for (PrinterSocket it : printers) it.write(data);
    }

    /**
     * codePage is a Java charset name, and an unknown one throws UnsupportedEncodingException
     * before anything is sent.
     */
    public void execute(String text, String codePage) throws Exception {
        print(text.getBytes(codePage));
    }
}
