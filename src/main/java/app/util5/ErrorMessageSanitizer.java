/*
 * Cuts credential text from exception messages by keeping only what comes before the first
 * "Authorization"/"Authorisation", then before the first "bearer", ignoring case.
 */
package app.util5;

public class ErrorMessageSanitizer {

    public static Throwable sanitize(Throwable throwable) {
        if (throwable == null){
            return null;
        }
        String message = sanitizeMessage(throwable.getMessage());
        // The result is a plain Throwable with a fresh stack trace; only the message and cause
        // carry over.
        return new Throwable(message, throwable.getCause());
    }

    public static String sanitizeMessage(final String message) {
        if (org.apache.commons.lang3.StringUtils.isBlank(message)) {
            return message;
        }
        String sanitizedMessage;
        try {
            sanitizedMessage = message.split("(?i)Authori[sz]ation")[0].split("(?i)bearer")[0];
        } catch (final Throwable retry) {
            // A message made entirely of a match, such as "Bearer", splits into an empty array, so
            // indexing throws and the message becomes "".
            sanitizedMessage = "";
        }
        return sanitizedMessage;
    }

}
