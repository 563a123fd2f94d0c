package app.auth;

public class TokenPublisher implements TokenListener {
    private r6.c_2<TokenListener> subject = r6.c_2.x();

    public void publish(TokenListener listener) {
        // Returns early without touching the subject.
        if (this.subject.y()) {
            return;
        }
        this.subject.d(listener);
        // Completing right after the listener means each subject gets one listener.
        this.subject.onComplete();
    }
}
