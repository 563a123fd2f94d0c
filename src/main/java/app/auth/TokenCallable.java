/*
 * Holds a token and defers TokenResolver.resolve on it until call() runs.
 */
package app.auth;

public final class TokenCallable implements java.util.concurrent.Callable {

	public final SessionToken token;

	public TokenCallable(SessionToken token) {
		this.token = token;
	}

	@Override
	public final Object call() {
        return TokenResolver.resolve(this.token);
	}
}
