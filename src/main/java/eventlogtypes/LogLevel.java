package eventlogtypes;

/**
 * How bad a logged event is.
 */
public enum LogLevel {
    ERROR,
    FATAL
}
