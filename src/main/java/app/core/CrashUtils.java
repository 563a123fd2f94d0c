package app.core;

/**
 * Wraps exceptions before they are handed to the crash reporter.
 */
public class CrashUtils {

    public static RuntimeException wrap(Exception e) {
        return new RuntimeException(e);
    }
}
