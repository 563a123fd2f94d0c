package eventlogtypes;

/**
 * What kind of event was logged.
 */
public enum ErrorCode {
    EXCEPTION
}
