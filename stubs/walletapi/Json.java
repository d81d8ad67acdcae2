package walletapi;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hand-written JSON: a writer for the replies (maps, lists, strings, ints) and a reader for the
 * flat request objects the app sends (string, number, boolean and null values only).
 */
final class Json {
    private static final String STRING = "\"([^\"\\\\\\x00-\\x1f]*+(?:\\\\.[^\"\\\\\\x00-\\x1f]*+)*+)\"";
    private static final Pattern ENTRY = Pattern.compile("\\s*" + STRING + "\\s*:\\s*(?:" + STRING
            + "|(-?(?:0|[1-9][0-9]*)(?:\\.[0-9]+)?(?:[eE][+-]?[0-9]+)?|true|false|null))\\s*([,}])");

    private Json() {
    }

    /** An ordered object made of alternating keys and values. */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String write(Object v) {
        if (v == null) return "null";
        if (v instanceof Integer || v instanceof Long || v instanceof Boolean) return v.toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(quote(e.getKey().toString())).append(':').append(write(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (v instanceof Collection<?> c) {
            for (Object o : c) sb.append(sb.length() == 0 ? "[" : ",").append(write(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        return quote(v.toString());
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                default -> sb.append(c < 0x20 || c == 0x2028 || c == 0x2029 ? String.format("\\u%04x", (int) c) : c);
            }
        }
        return sb.append('"').toString();
    }

    /**
     * Reads one flat object; values come back as text and null values are left out. An empty body
     * reads as an empty object; anything else that is not a flat object throws IllegalArgumentException.
     */
    static Map<String, String> parseFlat(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        String t = text.strip();
        if (t.isEmpty()) return out;
        if (!t.startsWith("{")) throw new IllegalArgumentException("Bad JSON: expected an object");
        if (t.substring(1).strip().equals("}")) return out;
        Matcher m = ENTRY.matcher(t).region(1, t.length());
        while (m.lookingAt()) {
            if (m.group(2) != null) out.put(unescape(m.group(1)), unescape(m.group(2)));
            else if (!m.group(3).equals("null")) out.put(unescape(m.group(1)), m.group(3));
            if (m.group(4).equals("}")) {
                if (m.end() == t.length()) return out;
                break;
            }
            m.region(m.end(), t.length());
        }
        throw new IllegalArgumentException("Bad JSON at character " + m.regionStart()
                + ": only a flat object of strings, numbers, booleans and null is accepted");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(++i);
            switch (e) {
                case '"', '\\', '/' -> sb.append(e);
                case 'b' -> sb.append('\b');
                case 'f' -> sb.append('\f');
                case 'n' -> sb.append('\n');
                case 'r' -> sb.append('\r');
                case 't' -> sb.append('\t');
                case 'u' -> {
                    String hex = s.substring(i + 1, Math.min(s.length(), i + 5));
                    if (!hex.matches("[0-9a-fA-F]{4}")) throw new IllegalArgumentException("Bad JSON: bad \\u escape");
                    sb.append((char) Integer.parseInt(hex, 16));
                    i += 4;
                }
                default -> throw new IllegalArgumentException("Bad JSON: bad escape \\" + e);
            }
        }
        return sb.toString();
    }
}
