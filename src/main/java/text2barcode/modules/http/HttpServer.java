/*
 * Serves HTTP over raw sockets. `handleRequest` parses each connection into an `HttpRequestIO`,
 * and `processHttpRequest` answers it in this order: a registered route handler first, then a CORS
 * preflight reply for OPTIONS, then a static file or directory taken from `publicHtml`. Every
 * response gets the shared headers from `applyResponseHeaders` before it is written. If the bytes
 * cannot be parsed as HTTP, they are passed to `onRawRequestListener` instead. In every case the
 * socket is closed at the end.
 */
package text2barcode.modules.http;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import juno.io.IOUtils;
import juno.util.Dates;
import juno.util.Strings;

import text2barcode.modules.tcp.CertificateIdentity;
import text2barcode.modules.tcp.SocketManager;

public class HttpServer extends SocketManager {
    public final HttpRoutes routes;
    /**
     * Root folder for static files. When it is null, `source` uses the working directory ".".
     */
    public File publicHtml;
    /**
     * Optional listener. It receives the raw bytes of a connection that could not be parsed as
     * HTTP.
     */
    public OnRawRequestListener onRawRequestListener;

    public HttpServer(CertificateIdentity identity, HttpRoutes httpRoutes, ExecutorService executorService) {
        super(identity, executorService);
        routes = httpRoutes;
    }

    public HttpServer(CertificateIdentity identity, ExecutorService executorService) {
        super(identity, executorService);
        routes = new HttpRoutes();
    }

    public HttpServer(CertificateIdentity identity, HttpRoutes httpRoutes) {
        super(identity, EXECUTOR_SERVICE_POOL);
        routes = httpRoutes;
    }

    public HttpServer(HttpRoutes httpRoutes) {
        super();
        routes = httpRoutes;
    }

    public HttpServer() {
        super();
        routes = new HttpRoutes();
    }

    @Override
    public void handleRequest(Socket socket) {
        try (InputStream in  = socket.getInputStream();
             OutputStream out = socket.getOutputStream()) {
            HttpRequestIO request = new HttpRequestIO();
            request.extractSocketMetadata(socket);
            // The capture wrapper keeps the bytes the parser consumes, so a failed parse can still
            // hand the full content to the raw listener.
            InputStreamWithCapture capture = new InputStreamWithCapture(in);
            if (request.parseRequest(capture)) {
                System.out.println(request.requestLine);
                HttpResponseIO response = processHttpRequest(request);
                // Nothing is written if the handler returned null or already closed the socket.
                if (response != null && !socket.isClosed()) {
                    // The shared headers are added after the handler runs, so every written
                    // response carries them.
                    applyResponseHeaders(request, response);
                    System.out.println("HTTP/1.1 " + response.code + " " + response.status + ": " + request.method + " " + request.uri);
                    response.writeTo(out);
                }
            }
            else {
                ByteArrayOutputStream content = capture.consume();
                if (onRawRequestListener != null) {
                    onRawRequestListener.onRawRequest(socket, content.toByteArray());
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // This runs on success, on a failed parse and after exceptions, so the socket is always
        // released.
        IOUtils.closeQuietly(socket);
    }

    public HttpResponseIO processHttpRequest(HttpRequestIO request) throws Exception {
        // Without both a method and a URI nothing can be routed, so the reply is 404.
        if (request.method == null || request.uri == null) {
            return HttpResponseIO.notFound();
        }

        try {
            HttpRoutes.Resource resource = routes.getResource(request.uri);
            if (resource != null) {
                // A null here means the resource has no handler for this verb. OPTIONS then gets a
                // preflight reply, and any other verb falls through to file serving.
                HttpMethod method = resource.getMethod(request.method);
                if (method != null) {
                    return method.handle.call(request);
                }
                else if ("OPTIONS".equalsIgnoreCase(request.method)) {
                    return handleCorsPreflightRequest(request, resource);
                }
            }

            // Slashes are mapped to the platform separator before decoding. On Windows, for
            // example, "/img/a%20b.png" becomes "\img\a b.png".
            String path = request.uri.replace('/', File.separatorChar);
            File src = source(new File(URLDecoder.decode(path)));
            return renderFile(src, request.uri);
        }
        catch (Exception e) {
            // When the exception wraps a cause, the cause's message is reported instead of the
            // wrapper's.
            Throwable cause = e.getCause();
            if (cause != null) {
                cause.printStackTrace();
                return HttpResponseIO.internalError(cause.getMessage());
            }
            else {
                e.printStackTrace();
                return HttpResponseIO.internalError(e.getMessage());
            }
        }
    }

    public HttpResponseIO handleCorsPreflightRequest(HttpRequestIO request, HttpRoutes.Resource resource) {
        HttpResponseIO response = new HttpResponseIO(200);
        // The allowed-methods value lists every method of the resource, for example "GET, POST".
        response.header("Access-Control-Allow-Methods", Strings.join(resource.methods, ", "));
        response.header("Access-Control-Allow-Headers", "Content-Type, Authorization");
        return response;
    }

    public void applyResponseHeaders(HttpRequestIO request, HttpResponseIO response) {
        response.header("Server: JavaServer");
        response.header("Date: " + Dates.format("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", new Date()));
        response.header("Access-Control-Allow-Origin: *");
        response.header("Access-Control-Allow-Credentials: true");
        response.header("Connection: keep-alive");
    }

    public File source(File file) {
        // The path is resolved under "/" and normalized before it is joined to the root, so
        // "/../x" becomes "/x" and stays inside the root folder.
        return new File(publicHtml != null ? publicHtml : new File("."), new File("/", file.toString()).toPath().normalize().toString());
    }

    public HttpResponseIO renderFile(File src, String url) throws Exception {
        if (!src.exists()) {
            return HttpResponseIO.notFound(src.toString());
        }

        if (src.isDirectory()) {
            return renderDirectory(src, url);
        }
        else {
            // The content type is found in three steps: the file name, then the file's leading
            // bytes, then "text/html" as the fallback. The stream is buffered because content
            // sniffing needs mark/reset support.
            String type = URLConnection.guessContentTypeFromName(src.getName());
            try (InputStream in = new BufferedInputStream(new FileInputStream(src))) {
                if (type == null) {
                    type = URLConnection.guessContentTypeFromStream(in);
                    if (type == null) {
                        type = "text/html";
                    }
                }
                return new HttpResponseIO(200).stream(in, type);
            }
        }
    }

    public HttpResponseIO renderDirectory(File src, String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        // The first `index.*` file met replaces the listing, and any entries already appended are
        // discarded.
        for (File it : src.listFiles()) {
            if (it.isFile() && it.getName().startsWith("index.")) {
                return renderFile(it, url);
            }

            String name = it.getName() + (it.isDirectory() ? "/" : "");
            // At the root, "docs" links to "/docs". Under "/a" it links to "/a/docs".
            String href = url.equals("/") ? "/" + it.getName() : url + "/" + it.getName();
            sb.append("<p><a href='").append(href).append("'>");
            sb.append(name);
            sb.append("</a></p>");
        }
        sb.append("</html>");
        return new HttpResponseIO(200).html(sb.toString());
    }

    public interface OnRawRequestListener {
        void onRawRequest(Socket socket, byte[] content) throws Exception;
    }
}
