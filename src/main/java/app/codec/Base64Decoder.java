/*
 * Decodes Base64 string resources into UTF-8 text, either once or repeatedly, and keeps one
 * decoded result in a static field for the life of the process.
 */
package app.codec;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import app.util5.AppUtils;
import o.o.joey.R;

public class Base64Decoder {
    public static String getApiEndpoint() {
        return decodeBase64(AppUtils.getString2(R.string.g_a_p_i));
    }

    public static String decodeBase64(final String text) {
        // A null input gives an empty string and never reaches Base64.decode.
        if (text == null) return "";
        String decoded = "";
        final byte[] bufferctrl = Base64.decode(text, Base64.DEFAULT);
        try {
            decoded = new String(bufferctrl, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // If UTF-8 is reported unsupported, the trace is printed and the empty string set
            // above is returned.
            e.printStackTrace();
        }
        return decoded;
    }

    public static String decodeBase64Repeated(final String text, final int count) {
        if (text == null) return "";
        String decoded = text;
        // Each pass decodes the previous pass's output, and a count of zero or less returns the
        // input unchanged.
        for (int i = 0; i < count; i++) {
            decoded = decodeBase64(decoded);
        }
        return decoded;
    }

    public static String getCcpKey() {
        return decodeBase64(AppUtils.getString2(R.string.c_c_p));
    }

    private static String cachedValue;

    public static CharSequence getGdnlText() {
        return decodeBase64(AppUtils.getString2(R.string.g_d_n_l));
    }

    public static String getCachedRgl() {
        // The resource is decoded only on the first call. Later calls return the stored string
        // until the process ends.
        if (cachedValue == null) {
            cachedValue = decodeBase64(AppUtils.getString2(R.string.r_g_l));
        }
        return cachedValue;
    }
}
