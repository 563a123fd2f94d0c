package app.function;

import app.lazy.Supplier;

/**
 * Declares no method of its own, so all it has is what Supplier<R> declares.
 */
public interface Function3<P1, P2, P3, R> extends Supplier<R> {}
