package caching;

public class CacheRelay implements Cache {
    private io.reactivex.subjects.PublishSubject<Cache> subject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Returns without emitting when subject.hasComplete() is true; otherwise emits the cache and completes.
     */
    public void forward(Cache cache) {
        if (subject.hasComplete()) {
            return;
        }

        subject.onNext(cache);
        subject.onComplete();
    }
}
