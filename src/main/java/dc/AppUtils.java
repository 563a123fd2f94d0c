package dc;

/**
 * A view that is reused from one item to the next; reset returns it to its unbound state.
 */
public interface AppUtils {
    void reset();
}
