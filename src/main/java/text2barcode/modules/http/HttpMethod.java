/*
 * Wraps a route handler, which is a function from a parsed request to a response that may throw
 * any exception.
 */
package text2barcode.modules.http;

public class HttpMethod {
    public final Handle handle;

    public HttpMethod(Handle handle) {
        this.handle = handle;
    }

    public interface Handle {
        HttpResponseIO call(HttpRequestIO request) throws Exception;
    }
}
