package reporting;

public class ReporterRelay implements Reporter {
    private io.reactivex.subjects.PublishSubject<Reporter> subject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Returns without emitting when subject.hasComplete() is true; otherwise emits the reporter and completes.
     */
    public void forward(Reporter reporter) {
        if (subject.hasComplete()) {
            return;
        }

        subject.onNext(reporter);
        subject.onComplete();
    }
}
