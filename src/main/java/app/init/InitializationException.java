package app.init;

/**
 * Thrown when initializing something fails; keeps the original failure as its cause.
 */
public class InitializationException extends RuntimeException {
    Throwable cause;

    public InitializationException(String message, Throwable t) {
        // With a null cause the message is used unchanged; otherwise it is prefixed and the
        // cause's text appended.
        super(t != null ? "Exception while initializing " + message + ": " + t : message);
        this.cause = t;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
