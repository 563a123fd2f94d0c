/*
 * A CodedException subtype that passes its int straight to CodedException.
 */
package app.errors;

public class NotFoundException extends CodedException {
    public NotFoundException(int resId) {
        super(resId);
    }
}
