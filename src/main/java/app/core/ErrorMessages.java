/*
 * Cuts an exception message at the first case-insensitive "Authorization", "Authorisation" or
 * "bearer", keeping only the text before it.
 */
package app.core;

import org.apache.commons.lang3.StringUtils;

public class ErrorMessages
{
    public static Throwable sanitize(Throwable error)
    {
        if (error == null)
            return null;

        String message = error.getMessage();

        String sanitized = stripAuthToken(message);

        // Returns a plain Throwable: the original type and stack trace are dropped, and only the
        // message and cause carry over.
        return new Throwable(sanitized, error.getCause());
    }

    public static String stripAuthToken(String message)
    {
        if (StringUtils.isEmpty(message))
            return message;

        try
        {
            // Example: "failed Authorization: Bearer x" gives "failed ". A message that starts
            // with the marker gives "".
            return message.split("(?i)Authori[sz]ation")[0].split("(?i)bearer")[0];
        }
        catch (Throwable th)
        {
            return "";
        }
    }
}
