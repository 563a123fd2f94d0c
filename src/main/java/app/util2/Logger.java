/*
 * Static logging front end: info and log write through a LogSink that starts as an implementation
 * discarding all text. debug, warn, error and verbose build their message only while the debug
 * flag is set and then output nothing; printLine and trace have empty bodies.
 */
package app.util2;

public class Logger {
    public static boolean debug;

    /**
     * Empty methods, so the sink field is never null and calls before any other sink exists do
     * nothing.
     */
    private static final LogSink NO_OP_SINK = new LogSink() {

        @Override
        public void print(String txt) {
        }

        @Override
        public void printDebug(String txt) {
        }
    };
    private static LogSink sink = NO_OP_SINK;

    public static void info(String tag, Object... objects) {
        String text = MessageFormatter.concat(objects);
        // Tag "Net" with objects 1 and "ok" produces "Net : 1ok", since the objects are joined
        // with no separator.
        sink.printDebug(MessageFormatter.concatStrings(tag," : ",text));
        printLine(tag, text);
    }

    public static void printLine(String tag, String text) {
    }

    public static void warn(String tag, Throwable exception, Object... objects) {
        // The message is only built here; nothing is printed.
        if (debug) {
            MessageFormatter.concat(objects);
        }
    }

    public static void debug(String tag, Object... objects) {
        if (debug) {
            MessageFormatter.concat(objects);
        }
    }

    public static void error(String tag, Throwable exception, Object... objects) {
        if (debug) {
            MessageFormatter.concat(objects);
        }
    }

    public static void verbose(String tag, Object... objects) {
        if (debug) {
            MessageFormatter.concat(objects);
        }
    }

    public static void trace(String tag, String msg) {
    }

    public static void log(String msg) {
        sink.print(msg);
    }

    public interface LogSink {
        void print(String txt);
        void printDebug(String debugText);
    }
}
