package app.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks. Null stays null.
 */
public class Base64Util {

    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Returns null when the input is not valid Base64.
     */
    public static String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
