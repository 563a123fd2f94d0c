/*
 * Returns a new IllegalAccessException on each call instead of throwing it.
 */
package app.auth;

public final class AccessErrorCallable implements java.util.concurrent.Callable {

	@Override
	public final Object call() {
		return new IllegalAccessException();
	}
}
