package analytics;

public class TrackerRelay implements Tracker {
    private io.reactivex.subjects.PublishSubject<Tracker> subject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Returns without emitting when subject.hasComplete() is true; otherwise emits the tracker and completes.
     */
    public void forward(Tracker tracker) {
        if (subject.hasComplete()) {
            return;
        }

        subject.onNext(tracker);
        subject.onComplete();
    }
}
