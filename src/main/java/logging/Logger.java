/*
 * Static pass-throughs to android.util.Log: d and log write under the fixed tag, while debug and
 * error use the tag the caller gives.
 */
package logging;

import android.util.Log;

import logtypes.LogCategory;
import eventlogtypes.LogLevel;

/**
 * Writes messages to the system log.
 */
public class Logger {

    private static final String TAG = "Logger";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void log(LogLevel level, LogCategory category, String message) {
        // Every level is written at error priority; the level appears only as text in the message.
        Log.e(TAG, level + " " + category + ": " + message);
    }
}
