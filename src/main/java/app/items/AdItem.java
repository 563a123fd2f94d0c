package app.items;

import app.model.ContentItem;
import app.util5.ErrorClassifier;

/**
 * The card that stands at the end of a list of cards when loading failed; it holds the error.
 */
public class AdItem extends ContentItem {

    private final ErrorClassifier.ErrorType error;

    public AdItem(ErrorClassifier.ErrorType error) {
        this.error = error;
    }

    public ErrorClassifier.ErrorType getError() {
        return error;
    }
}
