package text2barcode.service;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLSocketFactory;
import javax.print.Doc;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import text2barcode.modules.http.HttpServer;
import text2barcode.modules.tcp.CertificateIdentity;

public class WebPrintServiceTest {
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private static final String PRINTER = "{'uid':'TestPrinter','connection':'driver'}", TEMPLATES = "[{'id':'7','name':'Shipping','printer':'TestPrinter'}]";
    private static int port;
    @Rule public TemporaryFolder home = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        ClassLoader loader = WebPrintServiceTest.class.getClassLoader();
        Object job = Proxy.newProxyInstance(loader, new Class<?>[] {DocPrintJob.class}, (proxy, method, args) -> {
            if (method.getName().equals("print")) printed.writeBytes((byte[]) ((Doc) args[0]).getPrintData());
            return null;
        });
        PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(loader, new Class<?>[] {PrintService.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getName", "toString" -> "TestPrinter";
                    case "createPrintJob" -> job;
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> 1;
                    default -> method.getReturnType() == boolean.class ? false : null;
                }));
        port = new HttpServer(WebPrintService.routes()).start(0);
    }

    @Before
    public void settings() {
        System.setProperty("user.home", home.getRoot().toString());
        printed.reset();
    }

    private void save(String name, String json) throws Exception {
        FileUtils.writeStringToFile(new File(home.getRoot(), ".t2b/" + name), json.replace('\'', '"'), ISO_8859_1);
    }

    private static String send(Socket socket, String head, String type, byte[] body) throws Exception {
        try (socket) {
            socket.getOutputStream().write((head + " HTTP/1.1\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
            socket.getOutputStream().write(body);
            return new String(socket.getInputStream().readAllBytes(), ISO_8859_1);
        }
    }

    private static String get(String head) throws Exception {
        return send(new Socket("localhost", port), head, "", new byte[0]);
    }

    private static String call(String head, String type, byte[] body) throws Exception {
        String answer = send(new Socket("localhost", port), head, type, body);
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    private static String call(String head, String json) throws Exception {
        return call(head, "text/plain", json.replace('\'', '"').getBytes());
    }

    private static String multipart(String path, String field, String value, String file, byte[] content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value.replace('\'', '"')
                + "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"f\"\r\n\r\n").getBytes());
        out.writeBytes(content);
        out.writeBytes("\r\n--XyZ--\r\n".getBytes());
        return call("POST " + path, "multipart/form-data; boundary=XyZ", out.toByteArray());
    }

    private static String convert(String options, byte[] file) throws Exception {
        return multipart("/convert", "json", "{'device':" + PRINTER + ",'options':" + options + "}", "blob", file);
    }

    private static String code(String answer) {
        return new String(Base64.getDecoder().decode(new JSONObject(answer).getString("data")), ISO_8859_1);
    }

    private static byte[] png() throws Exception {
        BufferedImage image = new BufferedImage(10, 2, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 10; x++) image.setRGB(x, 0, x < 5 ? 0xFF000000 : 0xFFFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    @Test
    public void listsPrintersThenTemplates() throws Exception {
        save("templates.json", TEMPLATES);
        String printers = call("GET /available", "");
        assertTrue(printers, printers.contains("\"uid\":\"TestPrinter\"") && !printers.contains("ttb"));
        save("appdata.json", "{'webEnabledTemplates':true}");
        assertTrue(call("GET /available", "").endsWith(new JSONObject("{'name':'Shipping','uid':'7','connection':'ttb','deviceType':'printer'}") + "]}"));
    }

    @Test
    public void defaultIsFirstTemplateWithoutDefaultPrinter() throws Exception {
        Assume.assumeTrue(PrintServiceLookup.lookupDefaultPrintService() == null);
        assertEquals("{}", call("GET /default", ""));
        save("templates.json", TEMPLATES);
        assertEquals("7", new JSONObject(call("GET /default", "")).getString("uid"));
    }

    @Test
    public void writesTextToPrinterAndTemplate() throws Exception {
        save("appdata.json", "{'webCodePage':'ISO-8859-1'}");
        save("templates.json", TEMPLATES);
        assertTrue(call("POST /write", "{'device':" + PRINTER + ",'data':'^FDA\u00f1o'}").contains("\"Job printed in TestPrinter\""));
        assertTrue(call("POST /write", "{'device':{'uid':'7','connection':'ttb'},'data':'^XZ'}").contains("\"Job printed in Shipping\""));
        assertEquals("^FDA\u00f1o^XZ", printed.toString(ISO_8859_1));
        assertTrue(call("POST /write", "{'data':'^XZ'}").contains("\"result\":false"));
    }

    @Test
    public void writesFilesUnchanged() throws Exception {
        byte[] bytes = "\u0000\u00ff\r\n\r\n--Xy\u0080".getBytes(ISO_8859_1);
        assertTrue(multipart("/write", "json", "{'device':" + PRINTER + "}", "blob", bytes).contains("\"result\":true"));
        assertTrue(multipart("/writeBlob", "device", PRINTER, "data", bytes).contains("\"result\":true"));
        assertEquals(new String(bytes, ISO_8859_1) + new String(bytes, ISO_8859_1), printed.toString(ISO_8859_1));
    }

    @Test
    public void readsStatus() throws Exception {
        assertTrue(call("POST /read", "").contains("PRINTER STATUS"));
    }

    @Test
    public void convertsImagesToPrinterCode() throws Exception {
        String zpl = convert("{'toFormat':'zpl','action':'print'}", png());
        assertEquals("^XA^FO0,0^GFA,4,4,2,F8000000^FS^XZ", code(zpl));
        assertEquals(code(zpl), printed.toString(ISO_8859_1));
        File stored = new File("target/label.bin");
        assertTrue(convert("{'action':'store','storageName':'" + home.getRoot() + "/x'}", png()).contains("outside the working folder"));
        convert("{'toFormat':'esc-pos','action':'store','storageName':'" + stored + "'}", png());
        assertEquals("\u001b@\u001ba\u0001\u001dv0\u0000\u0002\u0000\u0002\u0000\u00f8\u0000\u0000\u0000", Files.readString(stored.toPath(), ISO_8859_1));
        assertEquals("CLS\r\nBITMAP 0,0,2,2,0,\u0007\u00ff\u00ff\u00ff\r\nPRINT 1,1\r\nCLS\r\n", code(convert("{'toFormat':'tspl'}", png())));
        assertTrue(code(convert("{'dithering':'FloydSteinbergDithering','resize':{'width':5,'height':5}}", png())).startsWith("^XA^FO0,0^GFA,1,1,1,"));
        assertTrue(convert("{'toFormat':'pcl'}", png()).contains("pcl format not support"));
    }

    @Test
    public void convertsPdfPages() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(new PDRectangle(20, 10)));
            document.addPage(new PDPage(new PDRectangle(20, 10)));
            document.save(pdf);
        }
        String zpl = code(convert("{'fromFormat':'pdf'}", pdf.toByteArray()));
        assertTrue(zpl, zpl.startsWith("^XA^FO0,0^GFA,400,400,10,00") && zpl.indexOf("^XZ^XA^FO0,0^GFA,400,400,10,") > 0);
    }

    @Test
    public void refusesReturnOnceTrialEnded() throws Exception {
        save("appdata.json", "{'trialStart':" + (System.currentTimeMillis() - 31L * 24 * 3600 * 1000) + "}");
        assertTrue(convert("{}", png()).contains("'return' is only available in the pro version"));
    }

    @Test
    public void servesFilesFoldersAndPreflight() throws Exception {
        String file = get("GET /pom.xml");
        assertTrue(file, file.contains("Content-Type: application/xml") && file.endsWith("</project>\n"));
        assertTrue(get("GET /src").contains("<a href='/src/main'>main/</a>"));
        assertTrue(get("GET /none").startsWith("HTTP/1.1 404"));
        assertTrue(get("GET " + new File("pom.xml").getAbsolutePath()).startsWith("HTTP/1.1 404"));
        assertTrue(get("OPTIONS /write").contains("Access-Control-Allow-Methods: POST\r\n"));
    }

    @Test
    public void handsRawBytesToListener() throws Exception {
        ArrayBlockingQueue<byte[]> received = new ArrayBlockingQueue<>(1);
        HttpServer server = new HttpServer();
        server.onRawRequestListener = (socket, content) -> received.add(content);
        try (Socket socket = new Socket("localhost", server.start(0))) {
            socket.getOutputStream().write("~HS\r\n^XA^XZ".getBytes());
            socket.shutdownOutput();
            assertEquals("~HS\r\n^XA^XZ", new String(received.poll(10, TimeUnit.SECONDS)));
        }
    }

    @Test
    public void servesRoutesOverHttps() throws Exception {
        File keystore = new File(home.getRoot(), "web.p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-dname",
                "CN=localhost", "-keystore", keystore.toString(), "-storepass", "secret").start().waitFor());
        System.setProperty("javax.net.ssl.trustStore", keystore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        HttpServer server = new HttpServer(new CertificateIdentity(keystore, "secret"), WebPrintService.routes());
        Socket socket = SSLSocketFactory.getDefault().createSocket("localhost", server.start(0));
        assertTrue(send(socket, "GET /config", "", new byte[0]).contains("\"pdf\":[\"zpl\",\"esc-pos\",\"tspl\"]"));
    }
}
