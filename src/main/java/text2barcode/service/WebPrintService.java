/*
 * Entry point that registers the web print routes and starts a plain HTTP server on port 9100. It
 * adds an HTTPS server on 9101 when given a keystore path and password.
 */
package text2barcode.service;

import java.io.File;

import text2barcode.modules.http.HttpRoutes;
import text2barcode.modules.http.HttpServer;
import text2barcode.modules.tcp.CertificateIdentity;

public class WebPrintService {
    public static HttpRoutes routes() {
        // Each call builds its own controller, so the HTTP and HTTPS servers do not share one.
        WebPrintController controller = new WebPrintController();
        return new HttpRoutes()
                .add("GET" , "/available", controller::available)
                .add("GET" , "/default"  , controller::defaultPrinter)
                .add("POST", "/write"    , controller::write)
                .add("POST", "/writeBlob", controller::writeBlob)
                .add("POST", "/read"     , controller::read)
                .add("GET" , "/config"   , controller::config)
                .add("POST", "/convert"  , controller::convert);
    }

    public static void main(String[] args) throws Exception {
        new HttpServer(routes()).start(9100);
        // Expects exactly two arguments, the keystore file then its password, and any other count
        // skips HTTPS.
        if (args.length == 2) {
            new HttpServer(new CertificateIdentity(new File(args[0]), args[1]), routes()).start(9101);
        }
    }
}
