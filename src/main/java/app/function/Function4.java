package app.function;

import app.lazy.Supplier;

/**
 * Adds a four-argument invoke on top of what Supplier<R> already declares.
 */
public interface Function4<P1, P2, P3, P4, R> extends Supplier<R> {
    R invoke(P1 p1, P2 p2, P3 p3, P4 p4);
}
