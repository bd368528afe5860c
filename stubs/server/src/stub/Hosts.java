// Stand-in server: which handler answers which host (or which path of a host). Each host the app names gets its
// handler here; a host without one answers 404, so that what the app asks for shows in the server's log.
package stub;

import com.sun.net.httpserver.HttpHandler;

import java.util.HashMap;
import java.util.Map;

public class Hosts {
    private static final Map<String, HttpHandler> HANDLERS = new HashMap<>();

    static {
        // register("host", handler) for a whole host, register("host/path/prefix", handler) for a part of one
        // timetable: c=30 on the route part's norimlapi.cgi; getpolelist/getdirection (c=210) on mbapi's
        RouteApi.BY_C.put("30", TimetableApi::handle);
        RouteApi.BY_C.put("210", TimetableApi::handle);
        register("mbapi.transit.example/mlapi/norimlapi.cgi", RouteApi.CGI);
        // route
        register("api.transit.example/mlapi/norimlapi.cgi", RouteApi.CGI);
        for (String h : new String[] {"suggest.example", "suggest2.example", "suggest3.example"})
            register(h + "/api/compat/suggest/multilang/agg", PoiSuggest::handle);
    }

    static void register(String hostAndPath, HttpHandler handler) {
        HANDLERS.put(hostAndPath, handler);
    }

    /** The handler of the longest registered "host/path" prefix of the request, else the host's, else a 404. */
    static HttpHandler handlerFor(String host, String path) {
        for (String key = host + path; ; key = key.substring(0, key.lastIndexOf('/'))) {
            HttpHandler h = HANDLERS.get(key);
            if (h != null) return h;
            if (key.indexOf('/') < 0) break;
        }
        return ex -> StubServer.send(ex, 404, "text/plain", "no stand-in for " + host + ex.getRequestURI());
    }
}
