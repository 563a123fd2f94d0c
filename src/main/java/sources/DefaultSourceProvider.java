/*
 * Lazily created singleton that supplies RxJava's IO scheduler as the primary scheduler and the
 * Android main-thread scheduler as the secondary one.
 */
package sources;

import io.reactivex.Scheduler;

public class DefaultSourceProvider implements SourceProvider {
    private static DefaultSourceProvider instance;

    private DefaultSourceProvider() {
    }

    public static DefaultSourceProvider getInstance() {
        if (instance == null) {
            instance = new DefaultSourceProvider();
        }
        return instance;
    }

    @Override
    public Scheduler getPrimary() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    @Override
    public Scheduler getSecondary() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }
}
