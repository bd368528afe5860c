// Stand-in server: the transit data that the stand-ins of the route, nearest, suggest and timetable APIs answer from
// (stubs/server/data/transit.json: places, lines with stop order and run times, directions, departures by day type,
// platforms, fares, walking links). Made-up data for the stand-ins, in the format this class reads.
package stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class Transit {
    /** Places (stations kubun "R", bus stops "B", spots "S") in file order. */
    public final List<Place> places = new ArrayList<>();
    public final Map<String, Place> byId = new LinkedHashMap<>();
    public final List<Line> lines = new ArrayList<>();
    public final Set<String> holidays = new HashSet<>();
    /** Walking links between places: {a, b, minutes}. */
    public final List<Object[]> walks = new ArrayList<>();
    /** Bus poles: the signs of a stop, each with its position and the directions it serves. */
    public final List<Pole> poles = new ArrayList<>();
    final Map<String, Object> patterns;

    private static Transit loaded;

    /** The shipped data (StubServer.SHIPPED/transit.json), read once. */
    public static synchronized Transit get() {
        if (loaded == null) {
            try {
                loaded = new Transit((Map<String, Object>) Json.parse(new String(
                        Files.readAllBytes(StubServer.SHIPPED.resolve("transit.json")), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return loaded;
    }

    private Transit(Map<String, Object> m) {
        for (Object o : (List<Object>) m.get("places")) {
            Place p = new Place((Map<String, Object>) o);
            places.add(p);
            byId.put(p.id, p);
        }
        holidays.addAll((List<String>) m.get("holidays"));
        for (Object o : (List<Object>) m.get("walks")) {
            List<Object> w = (List<Object>) o;
            walks.add(new Object[] {byId.get(w.get(0)), byId.get(w.get(1)), ((Number) w.get(2)).intValue()});
        }
        patterns = (Map<String, Object>) m.get("patterns");
        for (Object o : (List<Object>) m.get("lines")) lines.add(new Line((Map<String, Object>) o));
        if (m.get("poles") != null) for (Object o : (List<Object>) m.get("poles")) poles.add(new Pole((Map<String, Object>) o));
    }

    /** A line by its id. */
    public Line line(String id) {
        for (Line l : lines) if (l.id.equals(id)) return l;
        return null;
    }

    /** "weekday", "saturday" or "holiday" (Sundays and the listed holidays) for a date yyyyMMdd. */
    public String dayType(String yyyymmdd) {
        if (holidays.contains(yyyymmdd)) return "holiday";
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(yyyymmdd.substring(0, 4)), Integer.parseInt(yyyymmdd.substring(4, 6)) - 1,
                Integer.parseInt(yyyymmdd.substring(6, 8)));
        int w = c.get(Calendar.DAY_OF_WEEK);
        return w == Calendar.SUNDAY ? "holiday" : w == Calendar.SATURDAY ? "saturday" : "weekday";
    }

    /** The lines that stop at a place. */
    public List<Line> linesAt(Place p) {
        List<Line> r = new ArrayList<>();
        for (Line l : lines) if (l.stops.contains(p)) r.add(l);
        return r;
    }

    /** Places matching a typed name exactly (any language, case and a trailing " station"/"駅" ignored), or
     * "Name (Company)" / "Name(Company)" for one company's place. Several results = an ambiguous name. */
    public List<Place> match(String text) {
        List<Place> r = new ArrayList<>();
        if (text == null) return r;
        String t = text.trim();
        String company = null;
        int open = t.lastIndexOf('(');
        if (open > 0 && t.endsWith(")")) {
            company = t.substring(open + 1, t.length() - 1).trim();
            t = t.substring(0, open).trim();
        }
        String key = norm(t);
        for (Place p : places) {
            if (!p.name.containsValue(t) && !lowerValues(p.name).contains(key)) continue;
            if (company != null && (p.company == null || !lowerValues(p.company).contains(company.toLowerCase(Locale.ROOT)))) continue;
            r.add(p);
        }
        return r;
    }

    /** Places whose name or reading starts with (or, for Japanese, contains) the typed text. */
    public List<Place> suggest(String text) {
        List<Place> r = new ArrayList<>();
        String q = text.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return r;
        for (Place p : places) {
            boolean hit = false;
            for (String v : lowerValues(p.name)) hit |= v.startsWith(q) || (!isAscii(q) && v.contains(q));
            for (String v : lowerValues(p.yomi)) hit |= v.startsWith(q);
            if (hit) r.add(p);
        }
        return r;
    }

    /** Fare of n stops travelled on a line (IC or ticket): the table's entry n-1, the last for longer rides. */
    public int fare(Line l, int n, boolean ic) {
        int[] t = ic ? l.fareIc : l.fareTicket;
        return t[Math.max(0, Math.min(n, t.length) - 1)];
    }

    /** Metres between two WGS84 points. */
    public static double meters(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The value for a language code of the app (en, zh, 99, ko, ..., ja), English when the file has none. */
    public static String text(Map<String, String> m, String lang) {
        if (m == null) return null;
        String v = m.get(lang);
        return v != null ? v : m.get("en");
    }

    /** "HHMM" (hours may pass 24) to minutes after midnight, and back. */
    public static int minutes(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2, 4));
    }

    public static String hhmm(int minutes) {
        return String.format(Locale.ROOT, "%02d%02d", minutes / 60, minutes % 60);
    }

    static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("( station|駅)$", "").trim();
    }

    static List<String> lowerValues(Map<String, String> m) {
        List<String> r = new ArrayList<>();
        if (m != null) for (String v : m.values()) r.add(v.toLowerCase(Locale.ROOT));
        return r;
    }

    static boolean isAscii(String s) {
        return s.chars().allMatch(c -> c < 128);
    }

    static Map<String, String> strings(Object o) {
        return o == null ? null : (Map<String, String>) o;
    }

    static int[] ints(Object o) {
        List<Object> l = (List<Object>) o;
        int[] r = new int[l.size()];
        for (int i = 0; i < r.length; i++) r[i] = ((Number) l.get(i)).intValue();
        return r;
    }

    /** A station, bus stop or spot. lat/lon are WGS84 degrees. */
    public static final class Place {
        public final String id, kubun, code, near;
        public final Map<String, String> name, yomi, company;
        public final double lat, lon;
        public final int area, prefCode, cityCode, walk;
        public final String[] prefName, cityName;

        Place(Map<String, Object> m) {
            id = (String) m.get("id");
            kubun = (String) m.get("kubun");
            code = (String) m.get("code");
            name = strings(m.get("name"));
            yomi = strings(m.get("yomi"));
            company = strings(m.get("company"));
            lat = ((Number) m.get("lat")).doubleValue();
            lon = ((Number) m.get("lon")).doubleValue();
            area = ((Number) m.get("area")).intValue();
            List<Object> pref = (List<Object>) m.get("pref"), city = (List<Object>) m.get("city");
            prefCode = ((Number) pref.get(0)).intValue();
            prefName = new String[] {(String) pref.get(2), (String) pref.get(1)};
            cityCode = ((Number) city.get(0)).intValue();
            cityName = new String[] {(String) city.get(2), (String) city.get(1)};
            near = (String) m.get("near");
            walk = m.get("walk") == null ? 0 : ((Number) m.get("walk")).intValue();
        }

        /** The spot's code without "S-" (what the app keeps as Node.spotCode and sends back as "S-" + it). */
        public String spotCode() {
            return code.startsWith("S-") ? code.substring(2) : code;
        }

        /** Milliseconds of arc, as the CGI answers coordinates. */
        public long latMs() {
            return Math.round(lat * 3600000);
        }

        public long lonMs() {
            return Math.round(lon * 3600000);
        }
    }

    /** A rail or bus line: stops in order, minutes from the first stop, directions, platforms, fares. */
    public final class Line {
        public final String id, kind, color;
        public final Map<String, String> name, company;
        public final List<Place> stops = new ArrayList<>();
        public final int[] min, fareIc, fareTicket;
        public final List<Dir> dirs = new ArrayList<>();
        /** Platform per stop id, one per direction (same order as dirs). */
        public final Map<String, List<String>> platforms;
        /** IC cards not usable (IC fare = ticket fare, ic_umu false); a charged limited express. */
        public final boolean noIc, express;

        Line(Map<String, Object> m) {
            id = (String) m.get("id");
            kind = (String) m.get("kind");
            color = (String) m.get("color");
            name = strings(m.get("name"));
            company = strings(m.get("company"));
            for (Object s : (List<Object>) m.get("stops")) stops.add(byId.get(s));
            min = ints(m.get("min"));
            Map<String, Object> fare = (Map<String, Object>) m.get("fare");
            fareIc = ints(fare.get("ic"));
            fareTicket = ints(fare.get("ticket"));
            noIc = Boolean.TRUE.equals(fare.get("noic"));
            express = Boolean.TRUE.equals(m.get("express"));
            platforms = (Map<String, List<String>>) m.get("platforms");
            for (Object d : (List<Object>) m.get("dirs")) dirs.add(new Dir(this, dirs.size(), (Map<String, Object>) d));
        }

        public String platform(Place stop, Dir dir) {
            List<String> p = platforms.get(stop.id);
            return p == null ? "" : p.get(dir.no);
        }
    }

    /** One direction of a line: runs forward (or reversed, rev) from the end to the stop "to". */
    public final class Dir {
        public final Line line;
        public final int no, shift;
        public final boolean rev;
        public final Place to;
        public final Map<String, String> name;
        final String pat;

        Dir(Line line, int no, Map<String, Object> m) {
            this.line = line;
            this.no = no;
            rev = Boolean.TRUE.equals(m.get("rev"));
            to = byId.get(m.get("to"));
            name = strings(m.get("name"));
            pat = (String) m.get("pat");
            shift = ((Number) m.get("shift")).intValue();
        }

        /** The stops this direction serves, in travel order. */
        public List<Place> stops() {
            List<Place> s = new ArrayList<>(line.stops);
            if (rev) Collections.reverse(s);
            return s.subList(0, s.indexOf(to) + 1);
        }

        /** Minutes from this direction's first stop to its k-th stop (travel order). */
        public int offset(int k) {
            int n = line.min.length - 1;
            return rev ? line.min[n] - line.min[n - k] : line.min[k];
        }

        /** Departure times (minutes after midnight, may pass 24:00) from the first stop on a day type: the
         * pattern's bands [["HHMM", every], ..., ["HHMM" last]] shifted by this direction's shift. */
        public List<Integer> departures(String dayType) {
            List<Object> bands = (List<Object>) ((Map<String, Object>) patterns.get(pat)).get(dayType);
            List<Integer> r = new ArrayList<>();
            for (int b = 0; b + 1 < bands.size(); b++) {
                List<Object> band = (List<Object>) bands.get(b);
                int from = minutes((String) band.get(0)), every = ((Number) band.get(1)).intValue();
                int until = minutes((String) ((List<Object>) bands.get(b + 1)).get(0));
                for (int t = from; t < until; t += every) r.add(t + shift);
            }
            r.add(minutes((String) ((List<Object>) bands.get(bands.size() - 1)).get(0)) + shift);
            return r;
        }

        /** Whether trains of this direction leave from a place (it is served and is not the terminal). */
        public boolean leaves(Place p) {
            List<Place> s = stops();
            int k = s.indexOf(p);
            return k >= 0 && k < s.size() - 1;
        }

        /** Departure times (minutes after midnight) at a place of this direction on a day type; none where no train
         * leaves from it. */
        public List<Integer> departuresAt(Place p, String dayType) {
            List<Integer> r = new ArrayList<>();
            if (!leaves(p)) return r;
            int off = offset(stops().indexOf(p));
            for (int t : departures(dayType)) r.add(t + off);
            return r;
        }
    }

    /** A bus pole: the stop it belongs to, its label {ja, en}, position (WGS84 degrees) and the
     * directions that leave from it. */
    public final class Pole {
        public final Place stop;
        public final Map<String, String> label;
        public final double lat, lon;
        public final List<Dir> dirs = new ArrayList<>();

        Pole(Map<String, Object> m) {
            stop = byId.get(m.get("stop"));
            label = strings(m.get("pole"));
            lat = ((Number) m.get("lat")).doubleValue();
            lon = ((Number) m.get("lon")).doubleValue();
            for (Object o : (List<Object>) m.get("dirs")) {
                List<Object> d = (List<Object>) o;
                dirs.add(line((String) d.get(0)).dirs.get(((Number) d.get(1)).intValue()));
            }
        }
    }
}
