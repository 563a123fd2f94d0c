/*
 * Pairs a CommentThreadPresenter with an ErrorClassifier.ErrorType, the same shape as ActionPair
 * except that the error type field is private here.
 */
package app.holder;

import app.comments.CommentThreadPresenter;
import app.util5.ErrorClassifier;

public class ThemeRefHolder {
    CommentThreadPresenter client;
    private ErrorClassifier.ErrorType callback;

    public CommentThreadPresenter getClient() {
        return client;
    }

    public ErrorClassifier.ErrorType getCallback() {
        return callback;
    }

    public ThemeRefHolder(CommentThreadPresenter client, ErrorClassifier.ErrorType callback) {
        this.client = client;
        this.callback = callback;
    }

}
