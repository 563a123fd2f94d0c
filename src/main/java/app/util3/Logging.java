/*
 * Holds one shared log tag for the whole process. The level checks ask Android whether that tag is
 * loggable at each level, and log always writes at INFO under it.
 */
package app.util3;

import android.util.Log;

/**
 * The system log behind TagLogger. A null tag means the default tag.
 */
public class Logging {

    private static final String DEFAULT_TAG = "TagLogger";

    private static String tag = DEFAULT_TAG;

    public static void setTag(String newTag) {
        tag = newTag != null ? newTag : DEFAULT_TAG;
    }

    public static boolean isVerboseEnabled() {
        return Log.isLoggable(tag, Log.VERBOSE);
    }

    public static boolean isDebugEnabled() {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public static boolean isInfoEnabled() {
        return Log.isLoggable(tag, Log.INFO);
    }

    public static boolean isWarnEnabled() {
        return Log.isLoggable(tag, Log.WARN);
    }

    public static boolean isErrorEnabled() {
        return Log.isLoggable(tag, Log.ERROR);
    }

    /**
     * With no arguments the text is written as is, so a percent sign in it is not read as a format
     * specifier; otherwise String.format fills it in.
     */
    public static void log(String fmt, Object... args) {
        Log.println(Log.INFO, tag, args == null || args.length == 0 ? fmt : String.format(fmt, args));
    }
}
