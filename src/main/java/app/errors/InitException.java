/*
 * Unchecked initialization failure whose message adds the "Exception while initializing" prefix
 * and the cause only when a cause is given.
 */
package app.errors;

public class InitException extends RuntimeException {

	public InitException(String str, Throwable th) {
		super(th != null ? "Exception while initializing "+str + ": " + th : str);
		cause = th;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

	Throwable cause;
}
