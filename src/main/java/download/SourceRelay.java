package download;

public class SourceRelay implements Source {
    private io.reactivex.subjects.PublishSubject<Source> subject = io.reactivex.subjects.PublishSubject.create();

    /**
     * Returns without emitting when subject.hasComplete() is true; otherwise emits the source and completes.
     */
    public void forward(Source source) {
        if (subject.hasComplete()) {
            return;
        }

        subject.onNext(source);
        subject.onComplete();
    }


}
