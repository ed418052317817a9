// Stand-in for an unpublished library.
package com.ribetec.sdk.printer.desktop;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.SimpleDoc;

import com.ribetec.sdk.printer.PrinterSocket;

public class DriverPrinter implements PrinterSocket {
    private final PrintService service;

    public DriverPrinter(PrintService service) {
        this.service = service;
    }

    @Override
    public String name() {
        return service.getName();
    }

    @Override
    public void write(byte[] data) throws Exception {
        service.createPrintJob().print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
    }
}
