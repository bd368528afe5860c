// Stand-in server: which handler answers which host. Each host the app names gets its handler here;
// a host without one answers 404, so that what the app asks for shows in the server's log.
package stub;

import com.sun.net.httpserver.HttpHandler;

import java.util.HashMap;
import java.util.Map;

public class Hosts {
    private static final Map<String, HttpHandler> HANDLERS = new HashMap<>();

    static {
        // register(host, handler) for each host, e.g. register("touch.transit.example", new TouchHandler());
    }

    static void register(String host, HttpHandler handler) {
        HANDLERS.put(host, handler);
    }

    static HttpHandler handlerFor(String host) {
        return HANDLERS.getOrDefault(host,
                ex -> StubServer.send(ex, 404, "text/plain", "no stand-in for " + host + ex.getRequestURI()));
    }
}
