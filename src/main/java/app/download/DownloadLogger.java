/*
 * Thin wrapper over android.util.Log: each public method picks a priority and funnels into log,
 * which formats the message with FileDownloadUtils.formatString and tags it from the caller's
 * class. Warnings and errors always print; debug, info and verbose print only while the static
 * enabled flag is true.
 */
package app.download;

import android.util.Log;

public class DownloadLogger {
    public static boolean enabled;

    public static void debug(final Object object,
                             final String msg, final Object... args) {
        logAt(Log.DEBUG, object, msg, args);
    }

    public static void error(final Object object,
                             final String msg, final Object... args) {
        logAt(Log.ERROR, object, msg, args);
    }

    public static void errorWithStack(Object object, Throwable throwable, String msg, Object... args) {
        log(Log.ERROR, object, throwable, msg, args);
    }

    private static String buildTag(Object object) {
        final String tag;

        // Accepts a Class or an instance, so DownloadLogger.class and a DownloadLogger object both
        // give the tag "FileDownloader.DownloadLogger"; a null object throws NullPointerException
        // from getClass.
        Class<?> aClass = object instanceof Class ?
            (Class<?>) object : object.getClass();
        tag = "FileDownloader." + aClass.getSimpleName();
        return tag;
    }

    public static void info(Object object, String msg, Object... args) {
        logAt(Log.INFO, object, msg, args);
    }

    private static void logAt(int priority, Object object, String msg, Object... args) {
        log(priority, object, null, msg, args);
    }

    private static void log(int priority, Object object, Throwable throwable, String msg, Object... args) {
        final boolean passPriority;

        // WARN and ERROR pass this test; DEBUG, INFO and VERBOSE fall below it.
        passPriority = (priority >= Log.WARN);

        if (passPriority || enabled) {
            Log.println(priority, buildTag(object), com.liulishuo.filedownloader.util.FileDownloadUtils.formatString(msg, args));
            if (throwable != null) {
                // The stack trace goes to standard error through printStackTrace, not to Log under
                // the message's tag.
                throwable.printStackTrace();
            }
        }
    }

    public static void verbose(Object object, String msg, Object... args) {
        logAt(Log.VERBOSE, object, msg, args);
    }

    public static void warn(Object object, String msg, Object... args) {
        logAt(Log.WARN, object, msg, args);
    }
}
