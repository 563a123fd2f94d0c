/*
 * Pairs a CommentSource with an ErrorType; unlike the package-visible source field, callback is
 * private, so only getCallback exposes it outside the class.
 */
package app.holders;

import app.util5.ErrorClassifier.ErrorType;
import comment.ui.CommentSource;

public class PairedTask {

    CommentSource source;
    private ErrorType callback;

    public PairedTask(CommentSource source, ErrorType callback) {
        this.source = source;
        this.callback = callback;
    }

    public CommentSource getSource() {
        return source;
    }

    public ErrorType getCallback() {
        return callback;
    }
}
