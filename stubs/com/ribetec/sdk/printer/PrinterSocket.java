// Stand-in for an unpublished library.
package com.ribetec.sdk.printer;

public interface PrinterSocket {
    String name();

    void write(byte[] data) throws Exception;
}
