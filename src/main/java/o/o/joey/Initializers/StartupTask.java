/*
 * Background runnable that runs both Preloader stages and then Warmup, in order; a Throwable from
 * any step skips the steps after it.
 */
package o.o.joey.Initializers;

import util.Preloader;
import util.Warmup;

class StartupTask implements Runnable {

	final ProcessLifeCyleListener listener;
	StartupTask( ProcessLifeCyleListener listener ) {
		this.listener = listener;
	}

	@Override
	public void run() {
		try {
			Preloader.preloadEarly();
			Preloader.preloadLate();
			Warmup.warmUp();
		} catch( Throwable th ) {
			// failures here are ignored
		}
	}
}
