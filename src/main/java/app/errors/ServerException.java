/*
 * A CodedException subtype that passes its int straight to CodedException.
 */
package app.errors;

public class ServerException extends CodedException {
    public ServerException(int resId) {
        super(resId);
    }
}
