package app.providers;

import io.reactivex.subjects.PublishSubject;

public class SessionRegistry implements SessionSource {
    private final PublishSubject<SessionSource> subject = PublishSubject.create();

    /**
     * Emits the source and completes; later calls are ignored.
     */
    public void register(SessionSource source) {
        if (subject.hasComplete()) {
            return;
        }
        subject.onNext(source);
        subject.onComplete();
    }
}
