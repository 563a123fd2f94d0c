package app.providers;

import io.reactivex.subjects.PublishSubject;

public class LoaderRegistry implements Loader {
    private final PublishSubject<Loader> subject = PublishSubject.create();

    /**
     * Emits the loader and completes; later calls are ignored.
     */
    public void register(Loader loader) {
        if (subject.hasComplete()) {
            return;
        }
        subject.onNext(loader);
        subject.onComplete();
    }
}
