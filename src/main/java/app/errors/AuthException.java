/*
 * A CodedException subtype that passes its int straight to CodedException.
 */
package app.errors;

public class AuthException extends CodedException {
    public AuthException(int resId) {
        super(resId);
    }
}
