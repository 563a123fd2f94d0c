package o.o.joey.Stringer;

/**
 * Reads a hidden account string. It is kept as stored, undecoded: this build holds no way to
 * decode it.
 */
public class UserAccountStringer {

    public static String transform(String encoded) {
        return encoded;
    }
}
