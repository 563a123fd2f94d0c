/*
 * Replaces null Integer or Long values with zero and passes other values through unchanged.
 */
package app.core;

public class NullSafeNumbers {
    public static Integer nullToZeroInt(Integer value) {
        return (value == null) ? 0 : value;
    }

    public static Long nullToZeroLong(Long value) {
        return (value == null) ? 0 : value;
    }
}
