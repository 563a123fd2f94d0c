/*
 * Contract that ErrorStateBinder uses to read the error kind and to reload the list on retry.
 */
package app.comments2;

import app.util5.ErrorClassifier;

public interface ErrorHandler {
    ErrorClassifier.ErrorType getErrorType();
    void reload(boolean clearList);
}
