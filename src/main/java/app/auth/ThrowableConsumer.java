package app.auth;

public final class ThrowableConsumer implements b6.d_2 {

	@Override
	public final void accept(Object throwable) {
		// The cast throws ClassCastException if the value is not a Throwable.
		UserInfoLoader.UserInfoHandler.handleError((Throwable)throwable);
	}
}
