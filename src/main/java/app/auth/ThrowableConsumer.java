/*
 * Casts each value to Throwable and forwards it to UserInfoLoader.UserInfoHandler.handleError.
 */
package app.auth;

public final class ThrowableConsumer implements io.reactivex.functions.Consumer {

	@Override
	public final void accept(Object throwable) {
		UserInfoLoader.UserInfoHandler.handleError((Throwable)throwable);
	}
}
