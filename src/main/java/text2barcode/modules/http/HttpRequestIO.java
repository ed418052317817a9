/*
 * Parses one HTTP/1.x request from a raw stream into request line, method, path, case-insensitive
 * headers and a body that is either text or multipart fields and files. parseRequest reads byte by
 * byte up to the blank line and then exactly Content-Length bytes. The body is decoded as
 * ISO-8859-1 first, so each byte maps to one char and multipart splitting works on text while file
 * parts keep their exact bytes.
 */
package text2barcode.modules.http;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpRequestIO {
    /**
     * The \b stops filename="..." from matching as the field name, since name= there follows a
     * letter.
     */
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    public enum BodyType { TEXT, MULTIPART }

    public String remoteAddress;
    public String requestLine;
    public String method;
    public String uri;
    public String data;
    public BodyType bodyType = BodyType.TEXT;
    public final Headers headers = new Headers();
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, Part> files = new HashMap<>();

    public void extractSocketMetadata(Socket socket) {
        remoteAddress = String.valueOf(socket.getRemoteSocketAddress());
    }

    public boolean parseRequest(InputStream in) throws IOException {
        requestLine = readLine(in);
        // Anything that is not METHOD, target and HTTP/x[.y] returns false without reading
        // further, and an empty line at end of stream fails here too.
        if (!requestLine.matches("[A-Z]+ \\S+ HTTP/\\d(\\.\\d)?")) return false;

        method = requestLine.split(" ")[0];
        // The query string is dropped and not parsed, so /write?x=1 becomes /write.
        uri    = requestLine.split(" ")[1].split("\\?")[0];

        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            // Lines without a colon, or that start with one, are skipped, and a repeated header
            // keeps only its last value.
            if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }

        // A missing Content-Length means an empty body, and a non-numeric one throws
        // NumberFormatException. If the stream ends early the body is just shorter.
        int length  = Integer.parseInt(headers.getValue("Content-Length", "0"));
        String body = new String(in.readNBytes(length), ISO_8859_1);
        String type = headers.getValue("Content-Type", "");
        if (type.startsWith("multipart/form-data")) {
            bodyType = BodyType.MULTIPART;
            // The boundary is taken with or without quotes, so multipart/form-data; boundary=XyZ
            // gives the delimiter CRLF--XyZ.
            parseMultipart(body, "\r\n--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        else data = new String(body.getBytes(ISO_8859_1), UTF_8);
        return true;
    }

    private void parseMultipart(String body, String delimiter) {
        // The prefixed CRLF lets the first boundary, which has nothing before it, match the same
        // delimiter. The closing -- section has no blank line, so it is skipped below.
        for (String section : ("\r\n" + body).split(Pattern.quote(delimiter))) {
            String[] part = section.split("\r\n\r\n", 2);
            Matcher  name = NAME.matcher(part[0]);
            if (part.length < 2 || !name.find()) continue;
            // ISO-8859-1 maps chars 0-255 back to the original bytes, and the CRLF before the next
            // boundary is part of the delimiter, so it is left out.
            byte[] content = part[1].getBytes(ISO_8859_1);
            // Parts with a filename attribute go to files and the rest to params as UTF-8 text,
            // and a repeated name keeps the last part.
            if (part[0].contains("filename=")) files.put(name.group(1), new Part(content));
            else params.put(name.group(1), new String(content, UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        // Every CR is dropped, so CRLF, a bare LF and end of stream each end a line.
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') line.write(b);
        }
        return line.toString(ISO_8859_1);
    }

    public static class Headers extends TreeMap<String, String> {
        public Headers() {
            // Case-insensitive ordering lets content-length find Content-Length.
            super(String.CASE_INSENSITIVE_ORDER);
        }

        public String getValue(String name, String defaultValue) {
            return getOrDefault(name, defaultValue);
        }
    }
}
