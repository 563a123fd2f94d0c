/*
 * An immutable pair of two values that is built only through the static factory. Either value may
 * be null.
 */
package app.tuple;

/**
 * Two values kept together.
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    private Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * The factory infers both type parameters from its arguments.
     */
    public static <A, B> Pair<A, B> of(A first, B second) {
        return new Pair<>(first, second);
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
