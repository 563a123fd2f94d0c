package app.cache2;

import java.util.Date;

public class Converters {
    /**
     * Null passes through as null in every converter here.
     */
    public static Date timestampToDate(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    public String typeToString(v7.l_2 type) {
        return type == null ? null : type.name();
    }

    public String kindToString(v7.q_2 kind) {
        return kind == null ? null : kind.name();
    }

    /**
     * Unrecognised names give null instead of throwing, so bad stored text reads as null.
     */
    public v7.l_2 stringToType(String value) {
        if (value == null) {
            return null;
        }

        v7.l_2 u;
        try {
            u = v7.l_2.valueOf(value);
        } catch (Exception e) {
            u = null;
        }

        return u;
    }

    /**
     * Same rule as stringToType: unknown or null text gives null.
     */
    public v7.q_2 stringToKind(String value) {
        if (value == null) {
            return null;
        }
        v7.q_2 u;
        try {
            u = v7.q_2.valueOf(value);

        } catch (Exception e) {
            u = null;
        }
        return u;
    }
}
