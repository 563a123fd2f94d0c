/*
 * Checked exception whose text is looked up from an integer code once, in the constructor, and
 * returned by getErrorText.
 */
package app.error;

import app.util5.AppUtils;

public class ErrorCodeException extends Exception {
    String message;

    public ErrorCodeException(int e) {
        message = AppUtils.getString2(e);
    }

    public String getErrorText() {
        return message;
    }
}
