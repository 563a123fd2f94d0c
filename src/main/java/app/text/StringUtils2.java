package app.text;

/**
 * Checks on strings taken from links and requests.
 */
public class StringUtils2 {

    /**
     * True when the value is not an id made of lowercase letters and digits, as a placeholder in
     * a link's place is.
     */
    public static boolean isPlaceholder(String value) {
        if (value == null || value.isEmpty()) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return true;
            }
        }
        return false;
    }
}
