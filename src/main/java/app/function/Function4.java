package app.function;

import kotlin.Function;

/**
 * Adds a four-argument invoke on top of what Function<R> already declares.
 */
public interface Function4<P1, P2, P3, P4, R> extends Function<R> {
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
