package app.core;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks of one string against several others. A null string matches nothing.
 */
public class ArrayUtils {

    /**
     * True when text contains at least one of the parts.
     */
    public static boolean containsAny(String text, String... parts) {
        return StringUtils.containsAny(text, parts);
    }

    /**
     * True when value equals one of the options.
     */
    public static boolean isOneOf(String value, String... options) {
        return StringUtils.equalsAny(value, options);
    }

    /**
     * True when values holds value. A null collection holds nothing.
     */
    public static boolean contains(String value, Collection<String> values) {
        return value != null && values != null && values.contains(value);
    }
}
