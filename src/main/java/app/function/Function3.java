package app.function;

import kotlin.Function;

/**
 * Declares no method of its own, so all it has is what Function<R> declares.
 */
public interface Function3<P1, P2, P3, R> extends Function<R> {}
