/*
 * Converts between nullable Java values and column-friendly forms: Date to and from epoch
 * milliseconds, and the Sorting and TimePeriod enums to and from their constant names. Each method
 * passes null through as null, and the string-to-enum methods also return null for text that names
 * no constant.
 */
package app.cache2;

import java.util.Date;

public class Converters {
    /**
     * The Long is epoch milliseconds, the unit Date's constructor and getTime use.
     */
    public static Date timestampToDate(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public String typeToString(net.dean.jraw.paginators.Sorting type) {
        return type == null ? null : type.name();
    }

    public String kindToString(net.dean.jraw.paginators.TimePeriod kind) {
        return kind == null ? null : kind.name();
    }

    /**
     * valueOf throws for a name that matches no Sorting constant, including one that differs only
     * in letter case; the catch turns that into null.
     */
    public net.dean.jraw.paginators.Sorting stringToType(String value) {
        if (value == null) {
            return null;
        }

        net.dean.jraw.paginators.Sorting u;
        try {
            u = net.dean.jraw.paginators.Sorting.valueOf(value);
        } catch (Exception e) {
            u = null;
        }

        return u;
    }

    public net.dean.jraw.paginators.TimePeriod stringToKind(String value) {
        if (value == null) {
            return null;
        }
        net.dean.jraw.paginators.TimePeriod u;
        try {
            u = net.dean.jraw.paginators.TimePeriod.valueOf(value);

        } catch (Exception e) {
            u = null;
        }
        return u;
    }
}
