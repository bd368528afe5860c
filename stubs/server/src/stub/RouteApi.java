// Stand-in for the transit CGI norimlapi.cgi (api.transit.example/mlapi/norimlapi.cgi): one handler that dispatches
// on the request's c= parameter. c=10 route search, c=61 nearest stations / bus stops, computed over Transit's data.
// Other stand-ins hook their c= values into BY_C (TimetableApi: c=30 and the like).
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RouteApi {
    /** Handlers by the c= value; TimetableApi adds its own here (Hosts). */
    public static final Map<String, HttpHandler> BY_C = new HashMap<>();
    static {
        BY_C.put("10", RouteApi::route);
        BY_C.put("61", RouteApi::nearest);
    }

    /** The norimlapi.cgi handler: the one of BY_C for the request's c=, else the CGI's error status. */
    public static final HttpHandler CGI = ex -> {
        HttpHandler h = BY_C.get(StubServer.params(ex).get("c"));
        if (h != null) h.handle(ex);
        else json(ex, info(-1, "Unknown request (c=" + StubServer.params(ex).get("c") + ").", "en"));
    };

    static void json(HttpExchange ex, Object body) throws IOException {
        StubServer.send(ex, 200, "application/json", Json.write(body));
    }

    /** {response_info: {status, messages, rlang}} */
    static Map<String, Object> info(int status, String message, String lang) {
        Map<String, Object> ri = new LinkedHashMap<>();
        ri.put("apv", "1");
        ri.put("status", status);
        ri.put("messages", message == null ? new ArrayList<>() : Arrays.asList(message));
        ri.put("rlang", Arrays.asList(lang, "ja"));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("response_info", ri);
        return root;
    }

    /** The app's result language: first of rlang= (en, zh, 99, ko, ...). */
    static String lang(Map<String, String> p) {
        String r = p.getOrDefault("rlang", "en");
        return r.split(",")[0].isEmpty() ? "en" : r.split(",")[0];
    }

    static List<String> names(Map<String, String> m, String lang) {
        return Arrays.asList(Transit.text(m, lang), m.get("ja"));
    }

    // ---------------------------------------------------------------------------------------------------- c=61

    /** Nearest stations (mkubun=1) or bus stops (mkubun=2) to lat/lon (D.MM.SS.mmm, WGS84), by distance. */
    static void nearest(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String lang = lang(p);
        double lat = dms(p.get("lat")), lon = dms(p.get("lon"));
        String kubun = "2".equals(p.get("mkubun")) ? "B" : "1".equals(p.get("mkubun")) ? "R" : null;
        int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 20;
        List<Object[]> found = new ArrayList<>();
        for (Transit.Place pl : Transit.get().places) {
            if (pl.kubun.equals("S") || (kubun != null && !pl.kubun.equals(kubun))) continue;
            double d = Transit.meters(lat, lon, pl.lat, pl.lon);
            if (d <= 5000) found.add(new Object[] {pl, d});
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
        List<Object> results = new ArrayList<>();
        for (Object[] f : found.subList(0, Math.min(count, found.size()))) {
            Transit.Place pl = (Transit.Place) f[0];
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("kubun", pl.kubun);
            node.put("name", names(pl.name, lang));
            node.put("company", pl.company == null ? new ArrayList<>() : names(pl.company, lang));
            node.put("lat", pl.latMs());
            node.put("lon", pl.lonMs());
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("node", node);
            r.put("distance", Math.round((Double) f[1]));
            results.add(r);
        }
        Map<String, Object> root = info(0, null, lang);
        root.put("results", results);
        json(ex, root);
    }

    /** "D.MM.SS.mmm" (a leading "-" for west/south) to degrees. */
    static double dms(String s) {
        boolean neg = s.startsWith("-");
        String[] a = s.replace("-", "").split("\\.");
        double v = Integer.parseInt(a[0]) + Integer.parseInt(a[1]) / 60.0
                + (Integer.parseInt(a[2]) + Integer.parseInt(a[3]) / 1000.0) / 3600.0;
        return neg ? -v : v;
    }

    // ---------------------------------------------------------------------------------------------------- c=10

    /** A place of the request: a station/stop/spot of the data, or the current position (place null). */
    static final class End {
        Transit.Place place;
        String name;
        double lat, lon, latT, lonT;
        /** Stations within walking distance of a current position or a spot: {place, minutes}. */
        final List<Object[]> access = new ArrayList<>();
    }

    /** One leg of a route: a ride (dir != null) or a walk. Times in minutes of the service day. */
    static final class Leg {
        Transit.Dir dir;
        int fromK, toK;
        Object from, to; // Transit.Place or End
        int dep, arr;
    }

    static void route(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String lang = lang(p);
        Transit data = Transit.get();
        String[] keys = {"f", "k1", "k2", "k3", "k4", "t"};
        List<String> given = new ArrayList<>();
        for (String k : keys) {
            String v = p.getOrDefault(k, "");
            if (!v.isEmpty() || k.equals("f") || k.equals("t")) given.add(k);
        }
        if (p.getOrDefault("f", "").isEmpty() || p.getOrDefault("t", "").isEmpty()) {
            json(ex, info(-1, p.getOrDefault("f", "").isEmpty() ? "Please enter a departing station."
                    : "Please enter an arriving station.", lang));
            return;
        }
        // resolve every given place; ambiguous names answer -30 with the candidates of every slot
        Map<String, List<Transit.Place>> matches = new LinkedHashMap<>();
        Map<String, End> ends = new LinkedHashMap<>();
        boolean ambiguous = false;
        for (String k : given) {
            String v = p.get(k);
            End e = new End();
            if (k.equals("f") && v.startsWith("x-") && v.contains("@POS")) {
                position(e, v, data);
            } else if (v.startsWith("S-")) {
                for (Transit.Place pl : data.places) if (pl.code.equals(v)) e.place = pl;
                if (e.place == null) {
                    json(ex, notFound(k, v, lang));
                    return;
                }
            } else {
                List<Transit.Place> m = data.match(v);
                if (m.isEmpty()) {
                    json(ex, notFound(k, v, lang));
                    return;
                }
                matches.put(k, m);
                ambiguous |= m.size() > 1;
                e.place = m.get(0);
            }
            if (e.place != null && e.place.kubun.equals("S")) {
                e.access.add(new Object[] {data.byId.get(e.place.near), e.place.walk});
            }
            ends.put(k, e);
        }
        if (ambiguous) {
            json(ex, candidates(given, ends, matches, lang));
            return;
        }
        if (ends.get("f").place != null && ends.get("f").place == ends.get("t").place && given.size() == 2) {
            json(ex, info(-34, "The departing and arriving stations are the same.", lang));
            return;
        }
        // date, time, search type
        boolean arrive = "1".equals(p.get("ft"));
        String date;
        int time;
        if ("1".equals(p.get("bg"))) {
            Calendar c = Calendar.getInstance();
            time = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
            if (time < 240) {
                c.add(Calendar.DATE, -1);
                time += 1440;
            }
            date = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        } else {
            date = p.get("d");
            time = Transit.minutes(String.format("%04d", Integer.parseInt(p.getOrDefault("tm", "0400"))));
        }
        String day = data.dayType(date);
        boolean noExpress = "3".equals(p.get("ut"));
        List<End> chain = new ArrayList<>(ends.values());
        List<List<Leg>> routes = new ArrayList<>();
        int t = time;
        for (int n = 0; n < 3; n++) {
            List<Leg> r = chain(data, chain, day, t, arrive, noExpress);
            if (r == null || r.isEmpty()) break;
            routes.add(r);
            int firstRide = -1, lastRide = -1;
            for (Leg l : r) if (l.dir != null) {
                if (firstRide < 0) firstRide = l.dep;
                lastRide = l.arr;
            }
            if (firstRide < 0) break; // on foot only: one result
            t = arrive ? lastRide - 1 : firstRide + 1;
        }
        if (routes.isEmpty()) {
            json(ex, info(-20, "No route was found for the given date and time.", lang));
            return;
        }
        Map<String, Object> root = info(0, null, lang);
        Map<String, Object> sp = new LinkedHashMap<>();
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, End> e : ends.entrySet()) nodes.put(e.getKey(), endNode(e.getValue(), lang));
        sp.put("nodes", nodes);
        sp.put("search_date", date);
        sp.put("search_time", Transit.hhmm(time));
        sp.put("ftsw", arrive ? 1 : 0);
        root.put("search_param", sp);
        root.put("results", results(data, routes, date, lang));
        json(ex, root);
    }

    static Map<String, Object> notFound(String k, String v, String lang) {
        int status = k.equals("f") ? -31 : k.equals("t") ? -32 : -33;
        String what = k.equals("f") ? "departing station" : k.equals("t") ? "arriving station" : "stopover station";
        return info(status, "No station or place matches the " + what + " \"" + v + "\".", lang);
    }

    /** "x-NAME@POS<lat 9 digits><lon 9 digits>": ms of arc, Tokyo datum; the stations within 1.5 km on foot. */
    static void position(End e, String v, Transit data) {
        int at = v.indexOf("@POS");
        e.name = v.substring(2, at);
        String digits = v.substring(at + 4);
        double latT = e.latT = Long.parseLong(digits.substring(0, 9)) / 3600000.0;
        double lonT = e.lonT = Long.parseLong(digits.substring(9, 18)) / 3600000.0;
        e.lat = latT - latT * 0.00010695 + lonT * 0.000017464 + 0.0046017;
        e.lon = lonT - latT * 0.000046038 - lonT * 0.000083043 + 0.010040;
        List<Object[]> near = new ArrayList<>();
        for (Transit.Place pl : data.places) {
            double d = Transit.meters(e.lat, e.lon, pl.lat, pl.lon);
            if (!pl.kubun.equals("S") && d <= 1500) near.add(new Object[] {pl, (int) Math.ceil(d / 80.0)});
        }
        near.sort(Comparator.comparingInt(o -> (Integer) o[1]));
        e.access.addAll(near.subList(0, Math.min(3, near.size())));
    }

    static Map<String, Object> candidates(List<String> given, Map<String, End> ends,
                                          Map<String, List<Transit.Place>> matches, String lang) {
        Map<String, Object> root = info(-30, "Several places match. Please choose one.", lang);
        Map<String, Object> nc = new LinkedHashMap<>();
        for (String k : given) {
            List<Object> list = new ArrayList<>();
            End e = ends.get(k);
            List<Transit.Place> m = matches.get(k);
            if (m == null) {
                Map<String, Object> n = e.place == null ? new LinkedHashMap<>() : candidate(e.place, lang);
                if (e.place == null) {
                    n.put("kubun", "x");
                    n.put("name", Arrays.asList(e.name, "現在地"));
                    n.put("company", new ArrayList<>());
                    n.put("lat", e.latT); // as the app sent it (Tokyo datum), for its search again
                    n.put("lon", e.lonT);
                }
                list.add(n);
            } else {
                for (Transit.Place pl : m) list.add(candidate(pl, lang));
            }
            Map<String, Object> slot = new LinkedHashMap<>();
            slot.put("ambiguous", list.size() > 1);
            slot.put("candidates", list);
            nc.put(k, slot);
        }
        root.put("nodes_candidates", nc);
        return root;
    }

    /** A candidate as the app's JSON.Node reads it (degrees, spotCode). */
    static Map<String, Object> candidate(Transit.Place pl, String lang) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("kubun", pl.kubun);
        n.put("name", names(pl.name, lang));
        n.put("company", pl.company == null ? new ArrayList<>() : names(pl.company, lang));
        n.put("lat", pl.lat);
        n.put("lon", pl.lon);
        if (pl.kubun.equals("S")) n.put("spotCode", pl.spotCode());
        return n;
    }

    static Map<String, Object> endNode(End e, String lang) {
        Map<String, Object> n = new LinkedHashMap<>();
        if (e.place == null) {
            n.put("kubun", "x");
            n.put("name", Arrays.asList(e.name, "現在地"));
            n.put("lat", Math.round(e.lat * 3600000));
            n.put("lon", Math.round(e.lon * 3600000));
            return n;
        }
        n.put("kubun", e.place.kubun);
        n.put("name", names(e.place.name, lang));
        n.put("lat", e.place.latMs());
        n.put("lon", e.place.lonMs());
        if (e.place.kubun.equals("S")) {
            n.put("spot_kubun", "S");
            n.put("spot_code", e.place.spotCode());
        }
        return n;
    }

    /** Legs through every end in order (stopovers), departing at or after t, or (arrive) arriving by t. */
    static List<Leg> chain(Transit data, List<End> chain, String day, int t, boolean arrive, boolean noExpress) {
        List<Leg> all = new ArrayList<>();
        if (!arrive) {
            for (int i = 0; i + 1 < chain.size(); i++) {
                List<Leg> part = search(data, chain.get(i), chain.get(i + 1), day, t, false, noExpress);
                if (part == null) return null;
                all.addAll(part);
                if (!part.isEmpty()) t = part.get(part.size() - 1).arr;
            }
        } else {
            for (int i = chain.size() - 1; i > 0; i--) {
                List<Leg> part = search(data, chain.get(i - 1), chain.get(i), day, t, true, noExpress);
                if (part == null) return null;
                all.addAll(0, part);
                if (!part.isEmpty()) t = part.get(0).dep;
            }
        }
        return all;
    }

    /** Earliest arrival from a to b leaving at or after t (or, arrive, latest departure reaching b by t): a
     * label-setting search over the day's trains and walks; ties go to fewer legs. */
    static List<Leg> search(Transit data, End a, End b, String day, int t, boolean arrive, boolean noExpress) {
        Map<Object, Integer> best = new HashMap<>();
        Map<Object, Integer> legs = new HashMap<>();
        Map<Object, Leg> via = new HashMap<>();
        Object start = arrive ? key(b) : key(a), goal = arrive ? key(a) : key(b);
        best.put(start, t);
        legs.put(start, 0);
        List<Object> open = new ArrayList<>(Arrays.asList(start));
        List<Object> done = new ArrayList<>();
        while (!open.isEmpty()) {
            Object u = open.get(0);
            for (Object o : open) if (better(best.get(o), legs.get(o), best.get(u), legs.get(u), arrive)) u = o;
            open.remove(u);
            done.add(u);
            if (u == goal) break;
            int tu = best.get(u);
            boolean rode = via.containsKey(u) && via.get(u).dir != null;
            for (Leg l : edges(data, u, a, b, day, tu, arrive, rode, noExpress)) {
                Object v = arrive ? l.from : l.to;
                int tv = arrive ? l.dep : l.arr;
                int lv = legs.get(u) + 1;
                if (done.contains(v)) continue;
                if (!best.containsKey(v) || better(tv, lv, best.get(v), legs.get(v), arrive)) {
                    best.put(v, tv);
                    legs.put(v, lv);
                    via.put(v, l);
                    if (!open.contains(v)) open.add(v);
                }
            }
        }
        if (!best.containsKey(goal)) return null;
        List<Leg> path = new ArrayList<>();
        for (Object v = goal; v != start; v = arrive ? via.get(v).to : via.get(v).from) {
            if (arrive) path.add(via.get(v));
            else path.add(0, via.get(v));
        }
        // walks keep no timetable: a walk before the first ride leaves just in time, one after the last follows it
        for (int i = path.size() - 2; i >= 0; i--) if (path.get(i).dir == null) {
            Leg w = path.get(i);
            int len = w.arr - w.dep;
            w.arr = path.get(i + 1).dep;
            w.dep = w.arr - len;
        }
        for (int i = 1; i < path.size(); i++) if (path.get(i).dir == null) {
            Leg w = path.get(i);
            int len = w.arr - w.dep;
            w.dep = path.get(i - 1).arr;
            w.arr = w.dep + len;
        }
        return path;
    }

    static Object key(End e) {
        return e.place != null && !e.place.kubun.equals("S") ? e.place : e;
    }

    static boolean better(int t1, int l1, int t2, int l2, boolean arrive) {
        if (t1 != t2) return arrive ? t1 > t2 : t1 < t2;
        return l1 < l2;
    }

    /** The legs leaving u at or after tu (or, arrive, reaching u by tu). */
    static List<Leg> edges(Transit data, Object u, End a, End b, String day, int tu, boolean arrive, boolean rode,
                           boolean noExpress) {
        List<Leg> r = new ArrayList<>();
        // on foot: from the end a search starts at to its stations, from a station to the end it looks for
        End src = arrive ? b : a, other = arrive ? a : b;
        if (u == src) {
            for (Object[] ac : src.access) r.add(arrive ? walk(ac[0], src, (Integer) ac[1], tu, true) : walk(src, ac[0], (Integer) ac[1], tu, false));
        }
        for (Object[] ac : other.access) {
            if (ac[0] == u) r.add(arrive ? walk(other, u, (Integer) ac[1], tu, true) : walk(u, other, (Integer) ac[1], tu, false));
        }
        for (Object[] w : data.walks) {
            if (w[0] == u) r.add(walk(arrive ? w[1] : u, arrive ? u : w[1], (Integer) w[2], tu, arrive));
            if (w[1] == u) r.add(walk(arrive ? w[0] : u, arrive ? u : w[0], (Integer) w[2], tu, arrive));
        }
        if (!(u instanceof Transit.Place)) return r;
        int change = rode ? 2 : 0;
        for (Transit.Line line : data.lines) {
            if (noExpress && line.express) continue;
            for (Transit.Dir d : line.dirs) {
                List<Transit.Place> stops = d.stops();
                int k = stops.indexOf(u);
                if (k < 0) continue;
                List<Integer> deps = d.departures(day);
                if (!arrive) {
                    if (k == stops.size() - 1) continue;
                    Integer start = null;
                    for (int dep : deps) if (dep + d.offset(k) >= tu + change) { start = dep; break; }
                    if (start == null) continue;
                    for (int j = k + 1; j < stops.size(); j++) r.add(ride(d, stops, k, j, start));
                } else {
                    if (k == 0) continue;
                    Integer start = null;
                    for (int dep : deps) if (dep + d.offset(k) <= tu - change) start = dep;
                    if (start == null) continue;
                    for (int j = 0; j < k; j++) r.add(ride(d, stops, j, k, start));
                }
            }
        }
        return r;
    }

    static Leg walk(Object from, Object to, int minutes, int t, boolean arrive) {
        Leg l = new Leg();
        l.from = from;
        l.to = to;
        l.dep = arrive ? t - minutes : t;
        l.arr = arrive ? t : t + minutes;
        return l;
    }

    static Leg ride(Transit.Dir d, List<Transit.Place> stops, int i, int j, int start) {
        Leg l = new Leg();
        l.dir = d;
        l.fromK = i;
        l.toK = j;
        l.from = stops.get(i);
        l.to = stops.get(j);
        l.dep = start + d.offset(i);
        l.arr = start + d.offset(j);
        return l;
    }

    // ------------------------------------------------------------------------------------------- the results

    static List<Object> results(Transit data, List<List<Leg>> routes, String date, String lang) {
        int n = routes.size();
        int[] jikan = new int[n], fare = new int[n], ic = new int[n], rides = new int[n];
        for (int i = 0; i < n; i++) {
            List<Leg> r = routes.get(i);
            jikan[i] = r.get(r.size() - 1).arr - r.get(0).dep;
            for (Leg l : r) if (l.dir != null) {
                int stops = l.toK - l.fromK;
                fare[i] += data.fare(l.dir.line, stops, false);
                ic[i] += data.fare(l.dir.line, stops, !l.dir.line.noIc);
                rides[i]++;
            }
        }
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            List<Leg> r = routes.get(i);
            char[] flags = "000000000000".toCharArray();
            flags[0] = jikan[i] == Arrays.stream(jikan).min().getAsInt() ? '1' : '0';
            flags[1] = fare[i] == Arrays.stream(fare).min().getAsInt() ? '1' : '0';
            flags[2] = rides[i] == Arrays.stream(rides).min().getAsInt() ? '1' : '0';
            flags[11] = ic[i] == Arrays.stream(ic).min().getAsInt() ? '1' : '0';
            boolean icUsable = true;
            int meters = 0;
            List<Object> paths = new ArrayList<>();
            for (int k = 0; k < r.size(); k++) {
                Leg l = r.get(k);
                Map<String, Object> path = path(data, l, k, k > 0 ? l.dep - r.get(k - 1).arr : 0, date, lang);
                meters += (Integer) path.get("distance");
                if (l.dir != null) icUsable &= !l.dir.line.noIc;
                paths.add(path);
            }
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("npath", r.size());
            h.put("flags", new String(flags));
            h.put("jikan", jikan[i]);
            h.put("hiyou", fare[i]);
            h.put("ic_hiyou", ic[i]);
            h.put("dates", Arrays.asList(stamp(date, r.get(0).dep), stamp(date, r.get(r.size() - 1).arr)));
            h.put("ic_umu", icUsable);
            h.put("co2", meters / 50);
            h.put("distance", meters);
            Map<String, Object> ri = new LinkedHashMap<>();
            for (String k : new String[] {"unkou", "rosen", "kouji", "live"}) ri.put(k, new ArrayList<>());
            Map<String, Object> exit = new LinkedHashMap<>();
            exit.put("status", false);
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("route_no", i + 1);
            res.put("hyouka", h);
            res.put("rail_infos", ri);
            res.put("exits", Arrays.asList(exit, exit));
            res.put("paths", paths);
            out.add(res);
        }
        return out;
    }

    static Map<String, Object> path(Transit data, Leg l, int index, int wait, String date, String lang) {
        Map<String, Object> p = new LinkedHashMap<>();
        Map<String, Object> color = new LinkedHashMap<>();
        color.put("pattern", 0);
        Transit.Line line = l.dir == null ? null : l.dir.line;
        color.put("rgb", Arrays.asList(line == null ? "999999" : line.color));
        int stops = l.toK - l.fromK;
        double[] a = coords(l.from), b = coords(l.to);
        int meters = (int) Math.round(Transit.meters(a[0], a[1], b[0], b[1]));
        p.put("path_no", index + 1);
        p.put("rosen_name", line == null ? Arrays.asList(lang.equals("ja") ? "徒歩" : "Walk", "徒歩") : names(line.name, lang));
        p.put("rosen_kubun", line == null ? 4 : line.kind.equals("bus") ? 5 : line.express ? 9
                : line.company.get("en").startsWith("JR") ? 0 : 2);
        p.put("color", color);
        p.put("line_name", line == null ? Arrays.asList("", "") : names(l.dir.name, lang));
        p.put("josyaichi", new ArrayList<>());
        p.put("jikan", l.arr - l.dep);
        p.put("use_teiki", false);
        p.put("seat", 0);
        p.put("air_ukubun", "");
        p.put("seat_text", new ArrayList<>());
        p.put("ic_umu", line != null && !line.noIc);
        p.put("ryoukin", line == null ? 0 : data.fare(line, stops, false));
        p.put("ic_ryoukin", line == null ? 0 : data.fare(line, stops, !line.noIc));
        for (String k : new String[] {"r_seat", "ic_r_seat"}) p.put(k, 0);
        p.put("r_add", new ArrayList<>());
        p.put("e_add", new ArrayList<>());
        p.put("w_oufuku", false);
        p.put("trans_time", Arrays.asList(0, 0));
        p.put("wait_time", Math.max(0, wait));
        for (String k : new String[] {"tokurei", "ic_tokurei", "u_tuusan", "r_tuusan", "ic_u_tuusan", "ic_r_tuusan", "hint"})
            p.put(k, 0);
        p.put("distance", meters);
        p.put("select_line", "");
        p.put("index", index);
        p.put("eki_count", stops);
        p.put("nodes", Arrays.asList(pathNode(l.from, l, l.fromK, l.dep, date, lang), pathNode(l.to, l, l.toK, l.arr, date, lang)));
        if (line != null) {
            List<Object> diagram = new ArrayList<>();
            List<Transit.Place> ss = l.dir.stops();
            int start = l.dep - l.dir.offset(l.fromK);
            for (int k = l.fromK; k <= l.toK; k++) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("name", names(ss.get(k).name, lang));
                s.put("jikoku", Arrays.asList(jikoku(date, start + l.dir.offset(k))));
                diagram.add(s);
            }
            p.put("line_diagram", diagram);
        }
        return p;
    }

    static double[] coords(Object o) {
        if (o instanceof Transit.Place) return new double[] {((Transit.Place) o).lat, ((Transit.Place) o).lon};
        End e = (End) o;
        return e.place != null ? new double[] {e.place.lat, e.place.lon} : new double[] {e.lat, e.lon};
    }

    static Map<String, Object> pathNode(Object o, Leg l, int k, int t, String date, String lang) {
        Map<String, Object> n = new LinkedHashMap<>();
        Transit.Place pl = o instanceof Transit.Place ? (Transit.Place) o : ((End) o).place;
        n.put("name", pl != null ? names(pl.name, lang) : Arrays.asList(((End) o).name, "現在地"));
        double[] c = coords(o);
        n.put("lat", Math.round(c[0] * 3600000));
        n.put("lon", Math.round(c[1] * 3600000));
        n.put("jikoku", jikoku(date, t));
        n.put("platform", Arrays.asList(l.dir != null && pl != null ? l.dir.line.platform(pl, l.dir) : ""));
        return n;
    }

    /** {date yyyyMMdd, time HHmm, type 0}; times past midnight go to the next date. */
    static Map<String, Object> jikoku(String date, int minutes) {
        String s = stamp(date, minutes);
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("date", s.substring(0, 8));
        j.put("time", s.substring(8));
        j.put("type", 0);
        return j;
    }

    /** yyyyMMddHHmm of a service-day minute (may pass 24:00, or fall before 0:00). */
    static String stamp(String date, int minutes) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                Integer.parseInt(date.substring(6, 8)));
        c.add(Calendar.MINUTE, minutes);
        return String.format("%04d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }
}
