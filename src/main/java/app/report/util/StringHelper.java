/*
 * Replaces carriage returns, newlines and tabs so that a value stays on one line.
 */
package app.report.util;

public class StringHelper {

    /**
     * Keeps a value on one line: each line break or tab in it is replaced by the given text.
     */
    public static String convert(String value, String replacement) {
        // Each break character is replaced on its own, so a \r\n pair gets the replacement twice;
        // a null value throws.
        return value.replaceAll("[\\r\\n\\t]", replacement);
    }
}
