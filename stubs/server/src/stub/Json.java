// Stand-in server: a small JSON reader and writer for the stand-ins' answers, requests and data files
// (the server runs on the JDK alone). Objects are LinkedHashMaps, arrays Lists, numbers Long or Double.
package stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A recursive-descent reader: each parse gets its own instance, whose cursor i walks s; value()
 * dispatches on the next character, and string(), expect() and space() move i forward. Writing
 * needs no instance.
 */
public final class Json {
    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    /** Reads one JSON value. */
    public static Object parse(String text) {
        Json p = new Json(text);
        Object v = p.value();
        p.space();
        // Only whitespace may follow the value: "1 2" fails with trailing text at 2.
        if (p.i != p.s.length()) throw p.error("trailing text");
        return v;
    }

    /** Writes a Map, List, array, String, Number, Boolean or null as JSON. */
    public static String write(Object v) {
        StringBuilder b = new StringBuilder();
        write(v, b);
        return b.toString();
    }

    private static void write(Object v, StringBuilder b) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map) {
            b.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) b.append(',');
                first = false;
                // Keys go through String.valueOf and are written as JSON strings, so an Integer
                // key 7 becomes "7".
                write(String.valueOf(e.getKey()), b);
                b.append(':');
                write(e.getValue(), b);
            }
            b.append('}');
        } else if (v instanceof Iterable || v instanceof Object[]) {
            b.append('[');
            boolean first = true;
            for (Object o : v instanceof Object[] ? java.util.Arrays.asList((Object[]) v) : (Iterable<?>) v) {
                if (!first) b.append(',');
                first = false;
                write(o, b);
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            // Numbers and booleans use their toString: Long 5 gives 5, Double 1.5 gives 1.5.
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c);
                }
            }
            b.append('"');
        }
    }

    private Object value() {
        space();
        if (i >= s.length()) throw error("end of text");
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            i++;
            space();
            // charAt here and in the loop conditions has no end check, so truncated text such as
            // "{" ends in StringIndexOutOfBoundsException rather than an error() message.
            if (s.charAt(i) == '}') { i++; return m; }
            do {
                space();
                String k = string();
                space();
                expect(':');
                m.put(k, value());
                space();
            } while (s.charAt(i++) == ',');
            if (s.charAt(i - 1) != '}') throw error("} expected");
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            i++;
            space();
            if (s.charAt(i) == ']') { i++; return l; }
            do {
                l.add(value());
                space();
            } while (s.charAt(i++) == ',');
            if (s.charAt(i - 1) != ']') throw error("] expected");
            return l;
        }
        if (c == '"') return string();
        // Literals are matched by prefix, so "nullx" reads null and then fails at the x.
        if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
        if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
        if (s.startsWith("null", i)) { i += 4; return null; }
        int start = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        String n = s.substring(start, i);
        if (n.isEmpty()) throw error("value expected");
        // Any run of sign, digit, dot or exponent characters is taken, then typed: "12" and "-3"
        // give Long, "1.5" and "2e3" give Double; a run like "1-2", or an integer beyond the long
        // range, throws NumberFormatException.
        return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
    }

    private String string() {
        expect('"');
        StringBuilder b = new StringBuilder();
        // Reads up to the first unescaped quote and leaves i just past it.
        for (char c; (c = s.charAt(i++)) != '"'; ) {
            if (c != '\\') { b.append(c); continue; }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': b.append('\n'); break;
                case 'r': b.append('\r'); break;
                case 't': b.append('\t'); break;
                case 'b': b.append('\b'); break;
                case 'f': b.append('\f'); break;
                case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                // Any other escaped character stands for itself, which covers \", \\ and \/.
                default: b.append(e);
            }
        }
        return b.toString();
    }

    private void expect(char c) {
        if (i >= s.length() || s.charAt(i) != c) throw error(c + " expected");
        i++;
    }

    private void space() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    /**
     * The message carries the cursor, e.g. "JSON: : expected at 5".
     */
    private IllegalArgumentException error(String what) {
        return new IllegalArgumentException("JSON: " + what + " at " + i);
    }
}
