/*
 * Emits at most one listener through a PublishSubject: the first publish sends it and completes
 * the subject, and later calls return early.
 */
package app.auth;

public class TokenPublisher implements TokenListener {
    private io.reactivex.subjects.PublishSubject<TokenListener> subject = io.reactivex.subjects.PublishSubject.create();

    public void publish(TokenListener listener) {
        // Guards the repeat onComplete as well as onNext.
        if (this.subject.hasComplete()) {
            return;
        }
        this.subject.onNext(listener);
        this.subject.onComplete();
    }
}
