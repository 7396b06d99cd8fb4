package co.evrato.mercury.tools;

import java.security.MessageDigest;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

public class StringTools {

    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Formats with a metric suffix, truncating to at most one decimal place; for example 1550
     * gives 1.5k, 999999 gives 999.9k, and -2500 gives -2.5k.
     */
    public static String format(long value) {
        // Negating MIN_VALUE overflows, so it is nudged up by one first.
        if (value == Long.MIN_VALUE)
            return format(Long.MIN_VALUE + 1);
        if (value < 0)
            return "-" + format(-value);
        if (value < 1000)
            return Long.toString(value); //deal with easy case

        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();

        // Dividing by a tenth of the unit keeps one decimal digit, for example 1550 / 100 = 15.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // truncated / 10d is a double division, so whole values still print a decimal, for example
        // "1.0k".
        return truncated / 10d + suffix;
    }

    public static String capitalize(String string) {
        if (string == null || string.length() == 0) {
            return "";
        }
        
        char c = string.charAt(0);
        if (Character.isUpperCase(c)) {
            return string;
        }
        
        return Character.toUpperCase(c) + string.substring(1);
    }
    
    public static String sha1(String text) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(text.getBytes("UTF-8"));
        byte[] digest = md.digest();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++){
            // Adding 0x100 before formatting and dropping the first char keeps a leading zero, for
            // example 0x0a gives "10a", which becomes "0a".
            sb.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
    }
    
    public static String wrapWithQuotes(String string) {
        // Produces escaped quotes, a backslash before each quote, for embedding in a string that
        // is unescaped again later.
        return "\\\"" + string + "\\\"";
    }

    public static String wrapWithSingleQuotes(String string) {
        // Plain, unescaped double quotes, for a query sent in a URL rather than inside a string.
        return "\"" + string + "\"";
    }
}
