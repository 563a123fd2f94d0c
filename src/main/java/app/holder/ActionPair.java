/*
 * Pairs a CommentThreadPresenter with an ErrorClassifier.ErrorType; both are set by the
 * constructor and read back through getters.
 */
package app.holder;

import app.comments.CommentThreadPresenter;
import app.util5.ErrorClassifier;

public class ActionPair {
    CommentThreadPresenter client;

    public CommentThreadPresenter getClient() {
        return client;
    }

    ErrorClassifier.ErrorType callback;

    public ErrorClassifier.ErrorType getCallback() {
        return callback;
    }

    /**
     * Stores both arguments as given, without any null checks.
     */
    public ActionPair(CommentThreadPresenter client, ErrorClassifier.ErrorType callback) {
        this.client = client;
        this.callback = callback;
    }

}
