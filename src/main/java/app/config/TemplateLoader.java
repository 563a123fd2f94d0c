package app.config;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Reads the app's hidden templates and host names. They are kept as stored, undecoded: this build
 * holds no way to decode them.
 */
public class TemplateLoader {

    public static String load(String stored) {
        return stored;
    }

    public static String decode(String stored) {
        return stored;
    }

    public static String decodeRepeated(String stored, int times) {
        return stored;
    }

    public static String getDomain() {
        return "";
    }

    public static String getAltDomain() {
        return "";
    }

    public static String getPublisherId() {
        return "";
    }

    /**
     * Upper-case hex MD5 of the text, or null when it cannot be computed.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format(Locale.US, "%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
