/*
 * Null-to-zero helpers for boxed numbers: a non-null value comes back unchanged, and null becomes
 * 0 or 0L.
 */
package app.util5;

public class NumberDefaults {

    public static Integer orZero(Integer value){
        if (value == null){
            return 0;
        }
        return value;
    }

    public static Long orZeroLong(Long value){
        if (value == null){
            return 0L;
        }
        return value;
    }

}
