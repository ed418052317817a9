/*
 * Builds an HTTP/1.1 response in memory through chained calls that set a body and append header
 * lines. writeTo then writes the status line, headers and body. Text bodies are UTF-8, and that
 * charset is added to Content-Type.
 */
package text2barcode.modules.http;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HttpResponseIO {
    public final int code;
    public final String status;
    public final List<String> headers = new ArrayList<>();
    public byte[] body = new byte[0];

    public HttpResponseIO(int code) {
        this.code   = code;
        // Only 200 and 404 get their own reason phrase, so any other code, even 400, is labelled
        // Internal Server Error.
        this.status = code == 200 ? "OK" : code == 404 ? "Not Found" : "Internal Server Error";
    }

    public HttpResponseIO header(String name, String value) {
        return header(name + ": " + value);
    }

    /**
     * Lines are appended with no duplicate check, so setting a body twice gives two Content-Type
     * lines.
     */
    public HttpResponseIO header(String line) {
        headers.add(line);
        return this;
    }

    public HttpResponseIO json(Object json) {
        return body(json.toString(), "application/json");
    }

    public HttpResponseIO text(String text) {
        return body(text, "text/plain");
    }

    public HttpResponseIO html(String html) {
        return body(html, "text/html");
    }

    private HttpResponseIO body(String text, String type) {
        // String.valueOf turns a null text into the four characters null instead of failing.
        return body(String.valueOf(text).getBytes(UTF_8), type + "; charset=utf-8");
    }

    private HttpResponseIO body(byte[] bytes, String type) {
        body = bytes;
        return header("Content-Type", type);
    }

    public HttpResponseIO stream(InputStream in, String type) throws IOException {
        // Reads the whole stream into memory, and the caller still has to close it.
        return body(in.readAllBytes(), type);
    }

    public void writeTo(OutputStream out) throws IOException {
        // Content-Length is computed from the final body at write time, and each call appends
        // another such line, so a response is written once.
        header("Content-Length", String.valueOf(body.length));
        // Headers are joined with CRLF and ended by a blank line, and the stream is flushed but
        // left open.
        out.write(("HTTP/1.1 " + code + " " + status + "\r\n" + String.join("\r\n", headers) + "\r\n\r\n").getBytes(UTF_8));
        out.write(body);
        out.flush();
    }

    public static HttpResponseIO notFound() {
        return notFound("Not Found");
    }

    public static HttpResponseIO notFound(String message) {
        return new HttpResponseIO(404).text(message);
    }

    public static HttpResponseIO internalError(String message) {
        return new HttpResponseIO(500).text(message);
    }
}
