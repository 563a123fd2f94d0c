package app.feed;

import app.util5.ErrorClassifier;

/**
 * Data that can be loaded again, and that tells the error of its last load.
 */
public interface Refreshable {

    void refresh(boolean userInitiated);

    ErrorClassifier.ErrorType getError();
}
