// Stand-in server: the timetable requests of the transit CGI (norimlapi.cgi), answered from the shared transit data
// (Transit, stubs/server/data/transit.json). c=30: a station's departures by line and direction for weekday, Saturday
// and holiday (status 0), the stations a name matches (-30) or the lines and directions to pick from (-34);
// p=getpolelist: the bus poles of a stop, nearest to the given position first; p=getdirection: the directions of a stop.
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class TimetableApi {
    private static final String[] DAY_TYPES = {"weekday", "saturday", "holiday"};

    private TimetableApi() {
    }

    /** c=30 (the timetable search), also the p=getpolelist / p=getdirection calls (c=210) of the same CGI. */
    public static void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String lang = lang(p);
        Object answer;
        if ("getpolelist".equals(p.get("p"))) answer = poleList(p, lang);
        else if ("getdirection".equals(p.get("p"))) answer = directions(p, lang);
        else answer = timetable(p, lang);
        StubServer.send(ex, 200, "application/json", Json.write(answer));
    }

    // ---- c=30 ---------------------------------------------------------------------------------------------------

    static Map<String, Object> timetable(Map<String, String> p, String lang) {
        Transit tr = Transit.get();
        String e = p.get("e"), r = p.get("r"), t = p.get("t");
        if (e == null || e.trim().isEmpty()) return status("-1", "No station given.");
        List<Transit.Place> places = new ArrayList<>();
        for (Transit.Place pl : tr.match(e)) if (!"S".equals(pl.kubun) && !tr.linesAt(pl).isEmpty()) places.add(pl);
        if (places.isEmpty()) return status("-1", "No station or bus stop is named \"" + e + "\".");
        if (places.size() > 1 && r != null) {
            // a line in the request picks the one of the same-named places that it serves
            List<Transit.Place> onLine = new ArrayList<>();
            for (Transit.Place pl : places) for (Transit.Line l : tr.linesAt(pl)) if (isLine(l, r)) onLine.add(pl);
            if (onLine.size() == 1) places = onLine;
        }
        if (places.size() > 1) {
            List<Object> cands = new ArrayList<>();
            for (Transit.Place pl : places) cands.add(node(pl, lang));
            Map<String, Object> m = status("-30");
            m.put("candidates", obj("e", cands));
            return m;
        }
        Transit.Place st = places.get(0);
        // the directions that leave from the station, narrowed by the line (r) and direction (t) of the request
        List<Transit.Dir> dirs = new ArrayList<>();
        for (Transit.Line l : tr.linesAt(st)) {
            if (r != null && !isLine(l, r)) continue;
            for (Transit.Dir d : l.dirs) if (d.leaves(st) && (t == null || isDir(d, t))) dirs.add(d);
        }
        if (dirs.size() != 1) {
            if (dirs.isEmpty() && (r != null || t != null)) return status("-1", "No departures match the line and direction.");
            Map<String, List<Object>> byLine = new LinkedHashMap<>();
            for (Transit.Dir d : dirs) {
                byLine.computeIfAbsent(d.line.id, k -> new ArrayList<>()).add(obj(
                        "name", pair(d.name, lang), "node", pair(d.to.name, lang)));
            }
            List<Object> lines = new ArrayList<>();
            for (Map.Entry<String, List<Object>> en : byLine.entrySet()) {
                Transit.Line l = tr.line(en.getKey());
                lines.add(obj("name", pair(l.name, lang), "color", color(l), "directions", en.getValue()));
            }
            Map<String, Object> m = status("-34");
            m.put("search_param", obj("e", node(st, lang)));
            m.put("candidates", obj("r", lines));
            return m;
        }
        return timetableOf(st, dirs.get(0), date(p.get("d")), lang);
    }

    /** Status 0: the departures of one direction at a station, each train once with the day types it runs on. */
    static Map<String, Object> timetableOf(Transit.Place st, Transit.Dir d, String date, String lang) {
        Transit tr = Transit.get();
        TreeMap<Integer, char[]> flags = new TreeMap<>();
        boolean first = d.stops().get(0) == st;
        for (int i = 0; i < DAY_TYPES.length; i++) {
            for (int m : d.departuresAt(st, DAY_TYPES[i])) {
                flags.computeIfAbsent(m, k -> new char[] {'0', '0', '0', first ? '1' : '0'})[i] = '1';
            }
        }
        int arrive = d.offset(d.stops().size() - 1) - d.offset(d.stops().indexOf(st));
        List<Object> times = new ArrayList<>();
        for (Map.Entry<Integer, char[]> en : flags.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("sttime", obj("time", Transit.hhmm(en.getKey()), "type", 0));
            row.put("artime", obj("time", Transit.hhmm(en.getKey() + arrive), "type", 0));
            row.put("kind", 1);
            row.put("arriv", 1);
            row.put("lname", 0);
            row.put("flag", new String(en.getValue()));
            row.put("rindex", times.size());
            times.add(row);
        }
        List<Object> kinds = new ArrayList<>();
        kinds.add("bus".equals(d.line.kind) ? pair("Bus", "バス") : d.line.express ? pair("Limited Express", "特急")
                : pair("Local", "各駅停車"));
        String[] dates = new String[3];
        Calendar c = calendar(date);
        for (int n = 0; n < 14 && (dates[0] == null || dates[1] == null || dates[2] == null); n++) {
            String day = String.format(Locale.ROOT, "%tY%<tm%<td", c);
            int i = List.of(DAY_TYPES).indexOf(tr.dayType(day));
            if (dates[i] == null) dates[i] = day;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        Map<String, Object> e = node(st, lang);
        e.remove("company");
        Map<String, Object> m = status("0");
        m.put("search_param", obj(
                "search_date", date,
                "search_dates", List.of(dates),
                "e", e,
                "r", pair(d.line.name, lang),
                "direction", obj("dirname", pair(d.name, lang), "dirnode", pair(d.to.name, lang)),
                "color", color(d.line)));
        m.put("results", obj(
                "kinds", kinds,
                "kind_colors", List.of(d.line.color),
                "arrivals", List.of(pair(d.to.name, lang)),
                "line_names", List.of(),
                "expnums", List.of(),
                "times", List.of(times)));
        return m;
    }

    // ---- p=getpolelist, p=getdirection ----------------------------------------------------------------------------

    /** The poles of the bus stops the name matches (else those within sbd metres of the position), nearest first. */
    static Map<String, Object> poleList(Map<String, String> p, String lang) {
        Transit tr = Transit.get();
        double[] at = position(p);
        List<Transit.Place> stops = stops(p, at);
        List<Transit.Pole> poles = new ArrayList<>();
        for (Transit.Pole pole : tr.poles) if (stops.contains(pole.stop)) poles.add(pole);
        if (at != null) poles.sort(Comparator.comparingDouble(pole -> Transit.meters(at[0], at[1], pole.lat, pole.lon)));
        List<Object> results = new ArrayList<>();
        for (Transit.Pole pole : poles) {
            Map<String, List<Object>> byLine = new LinkedHashMap<>();
            for (Transit.Dir d : pole.dirs) {
                byLine.computeIfAbsent(d.line.id, k -> new ArrayList<>()).add(obj(
                        "rosen", pair(d.line.name, lang), "from", pair(pole.stop.name, lang),
                        "dir", pair(d.to.name, lang), "dir_name", pair(d.name, lang)));
            }
            List<Object> routes = new ArrayList<>();
            for (List<Object> dirs : byLine.values()) {
                Map<String, Object> route = node(pole.stop, lang);
                route.put("direction", dirs);
                routes.add(route);
            }
            results.add(obj("pole", pair(pole.label, lang), "lat", Math.round(pole.lat * 3600000),
                    "lon", Math.round(pole.lon * 3600000), "bus_routes", routes));
        }
        Map<String, Object> m = status("0");
        m.put("results", results);
        return m;
    }

    /** The directions that leave from the bus stops the name matches (else those near the position), nearest first. */
    static Map<String, Object> directions(Map<String, String> p, String lang) {
        Transit tr = Transit.get();
        List<Object> results = new ArrayList<>();
        for (Transit.Place stop : stops(p, position(p))) {
            List<Object> dirs = new ArrayList<>();
            for (Transit.Line l : tr.linesAt(stop)) {
                for (Transit.Dir d : l.dirs) {
                    if (d.leaves(stop)) dirs.add(obj("name", pair(d.name, lang), "node", pair(d.to.name, lang),
                            "rosen", pair(l.name, lang), "platform", List.of(l.platform(stop, d))));
                }
            }
            if (!dirs.isEmpty()) results.add(obj("node", node(stop, lang), "direction", dirs));
        }
        if (results.isEmpty()) return status("-1", "No bus stop is named \"" + p.get("e") + "\".");
        Map<String, Object> m = status("0");
        m.put("results", results);
        return m;
    }

    /** Bus stops named e, else within sbd metres (300 if not given) of the position; nearest to it first. */
    static List<Transit.Place> stops(Map<String, String> p, double[] at) {
        Transit tr = Transit.get();
        List<Transit.Place> r = new ArrayList<>();
        for (Transit.Place pl : tr.match(p.get("e"))) if ("B".equals(pl.kubun)) r.add(pl);
        if (r.isEmpty() && at != null) {
            double radius = p.get("sbd") != null ? Double.parseDouble(p.get("sbd")) : 300;
            for (Transit.Place pl : tr.places) {
                if ("B".equals(pl.kubun) && Transit.meters(at[0], at[1], pl.lat, pl.lon) <= radius) r.add(pl);
            }
        }
        if (at != null) r.sort(Comparator.comparingDouble(pl -> Transit.meters(at[0], at[1], pl.lat, pl.lon)));
        return r;
    }

    // ---- helpers ---------------------------------------------------------------------------------------------------

    /** lat/lon in milliseconds of arc as degrees, or null when the request has none. */
    static double[] position(Map<String, String> p) {
        if (p.get("lat") == null || p.get("lon") == null) return null;
        return new double[] {Long.parseLong(p.get("lat")) / 3600000.0, Long.parseLong(p.get("lon")) / 3600000.0};
    }

    static boolean isLine(Transit.Line l, String r) {
        return l.id.equalsIgnoreCase(r) || l.name.containsValue(r);
    }

    static boolean isDir(Transit.Dir d, String t) {
        return d.to.name.containsValue(t) || d.name.containsValue(t);
    }

    static String lang(Map<String, String> p) {
        String rlang = p.get("rlang");
        return rlang == null || rlang.isEmpty() ? "en" : rlang.split(",")[0];
    }

    static String date(String d) {
        return d != null && d.matches("\\d{8}") ? d : String.format(Locale.ROOT, "%tY%<tm%<td", Calendar.getInstance());
    }

    static Calendar calendar(String yyyymmdd) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(yyyymmdd.substring(0, 4)), Integer.parseInt(yyyymmdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyymmdd.substring(6, 8)));
        return c;
    }

    /** A station or stop as the app's Node: kubun, name [local, ja], company, lat/lon in milliseconds of arc. */
    static Map<String, Object> node(Transit.Place pl, String lang) {
        Map<String, Object> m = obj("kubun", pl.kubun, "name", pair(pl.name, lang));
        if (pl.company != null) m.put("company", pair(pl.company, lang));
        m.put("lat", pl.latMs());
        m.put("lon", pl.lonMs());
        return m;
    }

    static List<String> pair(Map<String, String> m, String lang) {
        return List.of(Transit.text(m, lang), m.get("ja"));
    }

    static List<String> pair(String local, String ja) {
        return List.of(local, ja);
    }

    static Map<String, Object> color(Transit.Line l) {
        return obj("pattern", 0, "rgb", List.of(l.color));
    }

    static Map<String, Object> status(String status, String... messages) {
        return obj("response_info", obj("status", status, "messages", List.of(messages)));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
