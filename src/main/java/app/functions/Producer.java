package app.functions;

/**
 * Produces a value only when called, so callers can skip the work when the value is not needed.
 */
public interface Producer<T> {

    T call();
}
