/*
 * Returns source before its last separator, or source whole when the separator is absent.
 */
package app.store;

public class StringCutter {
    public static String substringBeforeLast(String source, String separator) {
        try {
            return source.substring(0, source.lastIndexOf(separator));
        } catch (Exception e) {
            return source;
        }
    }
}
