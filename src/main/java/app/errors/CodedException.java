/*
 * Checked exception whose description is fetched once, at construction, through
 * AppUtils.getString2 from an int id and later returned by getDescription.
 */
package app.errors;

import app.util5.AppUtils;

public class CodedException extends Exception {
    String description;

    public CodedException(int resId) {
        description = AppUtils.getString2(resId);
    }

    public String getDescription() {
        return description;
    }
}
