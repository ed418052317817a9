/*
 * Maps an exact path to the handlers registered for each HTTP method on it. add chains, a later
 * add for the same path and method replaces the earlier handler, and getResource gives null for
 * unknown paths.
 */
package text2barcode.modules.http;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class HttpRoutes {
    private final Map<String, Resource> resources = new HashMap<>();

    public HttpRoutes add(String method, String uri, HttpMethod.Handle handle) {
        resources.computeIfAbsent(uri, it -> new Resource()).byName.put(method, new HttpMethod(handle));
        return this;
    }

    public Resource getResource(String uri) {
        return resources.get(uri);
    }

    public static class Resource {
        private final Map<String, HttpMethod> byName = new LinkedHashMap<>();
        /**
         * Live view of method names in registration order, such as GET then POST, which reflects
         * later adds.
         */
        public final Set<String> methods = byName.keySet();

        public HttpMethod getMethod(String name) {
            return byName.get(name);
        }
    }
}
