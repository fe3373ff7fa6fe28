/*
 * Counts non-overlapping matches of part in text by resuming each search after the previous match,
 * so "aaaa" with "aa" gives 2.
 */
package util;

/**
 * Counts non-overlapping occurrences of a text inside another.
 */
public class StringCounter {

    public static int countOccurrences(String text, String part) {
        if (text == null || part == null || part.isEmpty()) return 0;
        int count = 0;
        int index = text.indexOf(part);
        while (index != -1) {
            count++;
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }
}
