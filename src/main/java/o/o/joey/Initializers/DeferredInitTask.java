/*
 * Background runnable that warms up the link handler's custom tab once, dropping any Throwable it
 * raises.
 */
package o.o.joey.Initializers;

import app.link.LinkHandler;

class DeferredInitTask implements Runnable {

	final ProcessLifeCyleListener listener;
	DeferredInitTask( ProcessLifeCyleListener listener ) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			LinkHandler.warmUpCustomTab();
		} catch( Throwable th ) {
			// failures here are ignored
		}
	}
}
