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
        // timetable: c=30 on the route stand-in's norimlapi.cgi; getpolelist/getdirection (c=210) on mbapi's
        RouteApi.BY_C.put("30", TimetableApi::handle);
        RouteApi.BY_C.put("210", TimetableApi::handle);
        register("mbapi.transit.example/mlapi/norimlapi.cgi", RouteApi.CGI);
        // route
        register("api.transit.example/mlapi/norimlapi.cgi", RouteApi.CGI);
        for (String h : new String[] {"suggest.example", "suggest2.example", "suggest3.example"})
            register(h + "/api/compat/suggest/multilang/agg", PoiSuggest::handle);
        // maas
        register("ticket-api.example/jti/api", new TicketApi());
        register("ticket-api-pre.example/jti/api", new TicketApi());
        register("ticket.example", new TicketWeb());
        register("ticket-pre.example", new TicketWeb());
        // account
        register("jid.example/plus", new Plus());
        register("jid.example/smail", new SMail());
        // shell
        register("next.transit.example/jts", new WebPages());
        register("touch.transit.example/android/japantransit", new WebPages());
        register("touch.faq.example/android/japantransit", new WebPages());
        // sdk
        for (String jid : new String[] {"jid.example", "jid-stg.example"}) {
            register(jid + "/comapi", JidJwt::getJwt);
            register(jid + "/comapi_test", JidJwt::getJwt);
        }
        for (String api : new String[] {"ticket-api.example", "ticket-api-pre.example", "ticket-api-stg.example"}) {
            register(api + "/jti/api/login", JustRideApi::ticketApiLogin);
        }
        register("justride-api.example", JustRideApi::handle);
        // ads
        register("ads.example/xml", Ads::config);
        register("ad.adserver.example/b3/cgi/barapi.cgi", Ads::bar);
        register("ad.adserver.example/b3/img", Ads::image);
        register("ad.adserver.example/b3/click", Ads::click);
        register("ads.mopub.com/m/ad", Ads::mopub);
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
