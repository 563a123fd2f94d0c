package eventlog;

import android.util.Log;

import eventlogtypes.ErrorCode;
import eventlogtypes.LogLevel;

/**
 * Writes ad events to the system log, with the exception that caused them.
 */
public class AprLog {

    private static final String TAG = "AprLog";

    public static void logEvent(LogLevel level, ErrorCode code, String message, Exception exception) {
        Log.e(TAG, level + " " + code + ": " + message, exception);
    }
}
