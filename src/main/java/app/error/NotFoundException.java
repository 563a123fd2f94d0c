/*
 * Subtype of the code-based exception that carries the same looked-up text.
 */
package app.error;

public class NotFoundException extends ErrorCodeException {

    public NotFoundException(int e) {
        super(e);
    }

}
