/*
 * Joins arguments with no separator through StringBuilder.append, so a null argument becomes
 * "null".
 */
package app.util2;

public class MessageFormatter {
    public static String concat(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object o : args) {
            sb.append(o);
        }
        return sb.toString();
    }

    public static String concatStrings(String... args) {
        // The cast passes the array itself as the varargs instead of as a single element.
        return concat((Object[]) args);
    }
}
