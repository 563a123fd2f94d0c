package app.util;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments and state.
 */
public final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference    an object reference
     * @param errorMessage the exception message to use if the check fails
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            // The message gets a suffix, e.g. "name" becomes "name cannot be null".
            throw new NullPointerException(errorMessage + " cannot be null");
        }
        return reference;
    }

    /**
     * Callers catching failures must expect UnsupportedOperationException when expression is
     * false.
     */
    public static void checkArgument(boolean expression, String msg) {
        if (!expression)
            throw new UnsupportedOperationException(msg);
    }
}
