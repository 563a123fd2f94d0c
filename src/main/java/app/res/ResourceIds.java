/*
 * Holds a single integer resource id constant under the name shown.
 */
package app.res;

public final class ResourceIds {
    public static final int abc_vector_test = 2131230859;
}
