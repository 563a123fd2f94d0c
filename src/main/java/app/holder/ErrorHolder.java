/*
 * Pairs a comment thread presenter with the error its load failed with, as two fields set once in
 * the constructor and read back through getters.
 */
package app.holder;

import app.comments.CommentThreadPresenter;
import app.util5.ErrorClassifier;

/**
 * Tells that loading a comment thread failed, and with which error.
 */
public class ErrorHolder {
    CommentThreadPresenter presenter;
    ErrorClassifier.ErrorType errorType;

    public ErrorHolder(CommentThreadPresenter presenter, ErrorClassifier.ErrorType errorType) {
        this.presenter = presenter;
        this.errorType = errorType;
    }

    public CommentThreadPresenter getPresenter() {
        return presenter;
    }

    public ErrorClassifier.ErrorType getErrorType() {
        return errorType;
    }
}
