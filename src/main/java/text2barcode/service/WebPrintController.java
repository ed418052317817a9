package text2barcode.service;

import com.ribetec.sdk.escpos.EscPos;
import com.ribetec.sdk.escpos.image.BitImageConfig;
import com.ribetec.sdk.graphics.FloydSteinbergDithering;
import com.ribetec.sdk.graphics.PixelImage;
import com.ribetec.sdk.graphics.PixelImageSwing;
import com.ribetec.sdk.printer.PrinterSocket;
import com.ribetec.sdk.printer.desktop.DriverPrinter;
import com.ribetec.sdk.tspl.Tspl;
import com.ribetec.sdk.zpl.ZplLabel;
import com.ribetec.sdk.zpl.image.ZplLibImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import juno.io.IOUtils;
import juno.util.Base64;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import text2barcode.app.template.T2bTemplate;
import text2barcode.events.Events;
import text2barcode.modules.graphics.PdfImage;
import text2barcode.modules.http.HttpRequestIO;
import text2barcode.modules.http.HttpResponseIO;
import text2barcode.modules.http.Part;
import text2barcode.printer.LabelPrintExecutor;
import text2barcode.printer.PrintContext;
import text2barcode.printer.PrinterSocketFactory;
import text2barcode.storage.AppData;
import text2barcode.utils.Lang;
import text2barcode.utils.LicenseManager;
import text2barcode.utils.Sys;

public class WebPrintController {
    public HttpResponseIO available(HttpRequestIO request) throws Exception {
        JSONArray array = new JSONArray();

        List<DriverPrinter> printers = FilterPrinter.getPrinters();
        for (DriverPrinter it : printers) {
            array.put(PrinterSocketFactory.toJsonFromSocket(it));
        }

        AppData regedit = AppData.get();
        if (regedit.webEnabledTemplates) {
            List<T2bTemplate> templates = T2bTemplate.dao.all();
            for (T2bTemplate it : templates) {
                array.put(PrinterSocketFactory.toJsonFromTemplate(it));
            }
        }

        JSONObject result = new JSONObject();
        result.put("printer", array);
        return new HttpResponseIO(200).json(result);
    }

    public HttpResponseIO defaultPrinter(HttpRequestIO request) throws Exception {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        if (service != null) {
            DriverPrinter dp = new DriverPrinter(service);
            JSONObject result = PrinterSocketFactory.toJsonFromSocket(dp);
            return new HttpResponseIO(200).json(result);
        }
        else {
            T2bTemplate t = T2bTemplate.dao.first();
            if (t != null) {
                JSONObject result = PrinterSocketFactory.toJsonFromTemplate(t);
                return new HttpResponseIO(200).json(result);
            }
        }
        return new HttpResponseIO(200).json(new JSONObject());
    }

    public HttpResponseIO write(HttpRequestIO request) throws Exception {
        return request.bodyType == HttpRequestIO.BodyType.MULTIPART ? writeMultipart(request)
                                                      : writeTextPlain(request);
    }

    private HttpResponseIO writeTextPlain(HttpRequestIO request) throws Exception {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonPayload = new JSONObject(request.data);
            JSONObject device = jsonPayload.optJSONObject("device");
            String data       = jsonPayload.getString("data");
            String connection = device.getString("connection");
            String uid        = device.getString("uid");
            String origin     = request.headers.getValue("Origin", "data");
            Events.notifyLog(origin + " -> " + uid);

            if (origin.startsWith("https://www.mercadolibre.com.mx") && data.startsWith("~HQES")) {
                result.put("message", "successful test print");
            }
            else {
                result.put("message", print(uid, connection, data));
            }
            result.put("result", true);
        }
        catch (Exception e) {
            result.put("result", false);
            result.put("message", e.getMessage());
            result.put("error", e.getMessage());
        }
        return new HttpResponseIO(200).json(result);
    }

    private HttpResponseIO writeMultipart(HttpRequestIO request) throws Exception {
        JSONObject result = new JSONObject();
        try {
            JSONObject jsonPayload = new JSONObject(request.params.get("json"));
            JSONObject device = jsonPayload.optJSONObject("device");
            Part blob         = request.files.get("blob");
            byte[] data       = blob.contentAsBytes();
            String connection = device.getString("connection");
            String uid        = device.getString("uid");
            String origin     = request.headers.getValue("Origin", "data");
            Events.notifyLog(origin + " -> " + uid);

            result.put("message", print(uid, connection, data));
            result.put("result" , true);
        }
        catch (Exception e) {
            result.put("result", false);
            result.put("message", e.getMessage());
            result.put("error", e.getMessage());
        }
        return new HttpResponseIO(200).json(result);
    }

    public HttpResponseIO writeBlob(HttpRequestIO request) throws Exception {
        JSONObject result = new JSONObject();
        try {
            JSONObject device = new JSONObject(request.params.get("device"));
            Part blob         = request.files.get("data");
            byte[] data       = blob.contentAsBytes();
            String connection = device.getString("connection");
            String uid        = device.getString("uid");
            String origin     = request.headers.getValue("Origin", "data");
            Events.notifyLog(origin + " -> " + uid);

            result.put("message", print(uid, connection, data));
            result.put("result" , true);
        }
        catch (Exception e) {
            result.put("result", false);
            result.put("message", e.getMessage());
            result.put("error", e.getMessage());
        }
        return new HttpResponseIO(200).json(result);
    }

    private String print(String uid, String connection, Object data) throws Exception {
        return "ttb".equals(connection) ? printUsingT2bTemplate   (uid, data)
                                        : printUsingPrinterSocket (uid, connection, data);
    }

    private String printUsingT2bTemplate(String uid, Object data) throws Exception {
        T2bTemplate template = T2bTemplate.dao.find(uid);
        if (template == null) {
            throw new Exception("The specified printer template could not be found.");
        }

        final PrintContext printContext = new PrintContext(template);
        if (data instanceof byte[]) printContext.printRaw(new ByteArrayInputStream((byte[]) data));
        else                        printContext.printRaw(data.toString());
        return Lang.get("job.printed.successfully.in", template.name);
    }

    private String printUsingPrinterSocket(String uid, String connection, Object data) throws Exception {
        PrinterSocket printer = PrinterSocketFactory.createByUid(uid, connection);
        LabelPrintExecutor executor = new LabelPrintExecutor();
        executor.printers.add(printer);
        if (data instanceof byte[]) executor.print(    (byte[]) data);
        else {
            AppData appData = AppData.get();
            executor.execute(data.toString(), appData.webCodePage);
        }
        return Lang.get("job.printed.successfully.in", printer.name());
    }

    public HttpResponseIO read(HttpRequestIO request) throws Exception {
        String result = "\u0002\n" +
                "\n" +
                "  PRINTER STATUS                            \n" +
                "   ERRORS:         0 00000000 00000000      \n" +
                "   WARNINGS:       0 00000000 00000000      \n" +
                "\u0003";
        return new HttpResponseIO(200).text(result);
    }

    public HttpResponseIO config(HttpRequestIO request) {
        JSONArray types = new JSONArray();
        types.put("zpl");
        types.put("esc-pos");
        types.put("tspl");

        JSONObject supportedConversions = new JSONObject();
        supportedConversions.put("jpg" , types);
        supportedConversions.put("tif" , types);
        supportedConversions.put("pdf" , types);
        supportedConversions.put("bmp" , types);
        supportedConversions.put("pcx" , types);
        supportedConversions.put("gif" , types);
        supportedConversions.put("png" , types);
        supportedConversions.put("jpeg", types);

        JSONObject application = new JSONObject();
        application.put("supportedConversions", supportedConversions);
        application.put("version"             , "5.1.22");
        application.put("apiLevel"            , 4);
        application.put("buildNumber"         , 445);
        application.put("platform"            , Sys.platform());

        JSONObject result = new JSONObject();
        result.put("application", application);
        return new HttpResponseIO(200).json(result);
    }

    public HttpResponseIO convert(HttpRequestIO request) throws Exception {
        JSONObject jsonPayload = new JSONObject(request.params.get("json"));
        JSONObject options = jsonPayload.has("options") ? jsonPayload.getJSONObject("options")
                                                        : new JSONObject();

        JSONObject device     = jsonPayload.optJSONObject("device");
        String fromFormat     = options.optString("fromFormat", "png");
        String action         = options.optString("action", "return");
        String storageName    = options.optString("storageName", null);

        byte[] finalData;
        int finalWidth  = 0;
        int finalHeight = 0;

        Part blob = request.files.get("blob");
        try (InputStream in = blob.contentAsInpuStream()) {
            try (ByteArrayOutputStream stream = IOUtils.arrayOutputStream()) {
                if ("pdf".equalsIgnoreCase(fromFormat)) {
                    try (PdfImage pdf = new PdfImage(in)) {
                        while (pdf.hasMoreElements()) {
                            PixelImage image = new PixelImageSwing(pdf.nextElement());

                            byte[] converted = convert(image, options);
                            stream.write(converted);

                            finalWidth  = image.getWidth();
                            finalHeight = image.getHeight();
                        }
                    }
                }
                else {
                    PixelImage image = new PixelImageSwing(in);
                    byte[] converted = convert(image, options);
                    stream.write(converted);

                    finalWidth  = image.getWidth();
                    finalHeight = image.getHeight();
                }
                finalData = stream.toByteArray();
            }
        }


        switch (action) {
            case "print": {
                String uid        = device.getString("uid");
                String connection = device.getString("connection");


                print(uid, connection, finalData);
                break;
            }

            case "store": {
                if (LicenseManager.get().canTry()) {
                    File file = new File(storageName).getCanonicalFile();
                    if (!file.toPath().startsWith(new File("").getCanonicalPath())) throw new Exception("storageName is outside the working folder");
                    FileUtils.writeByteArrayToFile(file, finalData);
                }
                else throw new Exception("'store' is only available in the pro version");
                break;
            }

            case "return": {
                if (!LicenseManager.get().canTry()) {
                    throw new Exception("'return' is only available in the pro version");
                }
                break;
            }
        }


        JSONObject result = new JSONObject();

        result.put("width"   , finalWidth);
        result.put("height"  , finalHeight);
        result.put("data"    , Base64.getEncoder().encodeToString(finalData));
        result.put("filename", storageName);
        return new HttpResponseIO(200).json(result);
    }

    private byte[] convert(PixelImage image, JSONObject options) throws Exception {
        if (options.has("dithering")) {
            String dithering = options.getString("dithering");
            if (!dithering.equals("FloydSteinbergDithering")) {
                throw new Exception(dithering + " dithering not support");
            }
            image.transform(new FloydSteinbergDithering());
        }

        if (options.has("resize")) {
            JSONObject resize    = options.getJSONObject("resize");
            int maxWidth  = resize.optInt("width" , image.getWidth());
            int maxHeight = resize.optInt("height", image.getHeight());
            image = image.createScaled(maxWidth, maxHeight);
        }

        int    threshold = PixelImage.calculateOtsuThreshold(image);
        String toFormat  = options.optString("toFormat", "zpl");
        switch (toFormat) {
            case "zpl": {
                ZplLabel zpl = new ZplLabel();
                zpl.add(new ZplLibImage(0, 0, image).setThreshold(threshold));
                return zpl.getZplCodeByteArray("UTF-8");
            }

            case "esc-pos": {
                try (ByteArrayOutputStream out = IOUtils.arrayOutputStream()) {
                    EscPos escPos = new EscPos(out);
                    escPos.init();
                    escPos.write(image, new BitImageConfig(threshold).setJustification(EscPos.Justification.Center));
                    return out.toByteArray();
                }
            }

            case "tspl": {
                try (ByteArrayOutputStream out = IOUtils.arrayOutputStream()) {
                    Tspl tspl = new Tspl(out);
                    tspl.cls();
                    tspl.bitmap(0, 0, 0, image, threshold);
                    tspl.copys(1, 1);
                    tspl.cls();
                    return out.toByteArray();
                }
            }

            default: throw new Exception(toFormat + " format not support");
        }
    }
}
