package app.auth;

/**
 * Hands back the exception as a value instead of throwing it.
 */
public final class AccessErrorCallable implements g2.d_2 {

	@Override
	public final Object call() {
		// Returned, not thrown, so the caller decides how to surface it.
		return new IllegalAccessException();
	}
}
