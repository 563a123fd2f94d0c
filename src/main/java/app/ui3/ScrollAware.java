package app.ui3;

/**
 * Marks a view whose movement a snackbar follows, like the fab-affecting layouts.
 */
public interface ScrollAware {
}
