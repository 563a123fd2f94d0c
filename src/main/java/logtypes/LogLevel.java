package logtypes;

/**
 * How bad a logged message is.
 */
public enum LogLevel {
    FATAL
}
