package logtypes;

/**
 * Where a logged message belongs.
 */
public enum LogCategory {
    LOG
}
