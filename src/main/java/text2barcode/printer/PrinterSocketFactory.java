/*
 * Turns printers and templates into the JSON device objects sent to web clients, and resolves a
 * uid and connection type back to a printer. Driver printers use their name as both name and uid.
 * Templates use their id as uid, with connection ttb.
 */
package text2barcode.printer;

import com.ribetec.sdk.printer.PrinterSocket;
import com.ribetec.sdk.printer.desktop.DriverPrinter;

import org.json.JSONObject;

import text2barcode.app.template.T2bTemplate;
import text2barcode.service.FilterPrinter;

public class PrinterSocketFactory {
    public static JSONObject toJsonFromSocket(PrinterSocket printer) {
        return device(printer.name(), printer.name(), "driver");
    }

    public static JSONObject toJsonFromTemplate(T2bTemplate template) {
        return device(template.name, template.id, "ttb");
    }

    private static JSONObject device(String name, String uid, String connection) {
        return new JSONObject().put("name", name).put("uid", uid).put("connection", connection).put("deviceType", "printer");
    }

    /**
     * Only the driver connection is resolved here, so any other type, ttb included, and any
     * unknown name throw. Names must match exactly, and the first match wins.
     */
    public static PrinterSocket createByUid(String uid, String connection) throws Exception {
        if ("driver".equals(connection)) {
            for (DriverPrinter it : FilterPrinter.getPrinters()) {
                if (it.name().equals(uid)) return it;
            }
        }
        throw new Exception("The printer " + uid + " (" + connection + ") could not be found.");
    }
}
