/*
 * Wraps every print service the Java print system reports, with no flavor or attribute filter, as
 * a driver printer, and a machine with none gives an empty list.
 */
package text2barcode.service;

import com.ribetec.sdk.printer.desktop.DriverPrinter;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class FilterPrinter {
    public static List<DriverPrinter> getPrinters() {
        List<DriverPrinter> printers = new ArrayList<>();
        for (PrintService it : PrintServiceLookup.lookupPrintServices(null, null)) printers.add(new DriverPrinter(it));
        return printers;
    }
}
