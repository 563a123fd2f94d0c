package analytics;

public class AnalyticsRelay implements Analytics {
    private io.reactivex.subjects.PublishSubject<Analytics> subject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Returns without emitting when subject.hasComplete() is true; otherwise emits the analytics and completes.
     */
    public void forward(Analytics analytics) {
        if (subject.hasComplete()) {
            return;
        }

        subject.onNext(analytics);
        subject.onComplete();
    }
}
