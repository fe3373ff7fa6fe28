/*
 * Cursor-style helpers for scanning header-like strings, each returning a position or a parsed
 * number.
 */
package app.proxy;

public final class ParseUtil {
    /**
     * Returns the first index at or after pos that holds any delimiter character, or
     * value.length() when there is none.
     */
    public static int indexOfDelimiter(String value, int pos, String delimiters) {
        for (; pos < value.length(); pos++) {
            if (delimiters.indexOf(value.charAt(pos)) != -1) {
                return pos;
            }
        }
        return pos;
    }

    public static int skipWhitespace(String value, int pos) {
        for (; pos < value.length(); pos++) {
            char c = value.charAt(pos);
            if (c != ' ' && c != '\t') {
                return pos;
            }
        }
        return pos;
    }

    /**
     * Clamps instead of overflowing: "99999999999" gives Integer.MAX_VALUE and "-5" gives 0. Text
     * that is not a long, including digits beyond the long range, gives fallback.
     */
    public static int parseIntClamped(String value, int fallback) {
        try {
            long longValue = Long.parseLong(value);
            if (longValue > Integer.MAX_VALUE) {
                return Integer.MAX_VALUE;
            } else if (longValue < 0) {
                return 0;
            } else {
                return (int) longValue;
            }
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
