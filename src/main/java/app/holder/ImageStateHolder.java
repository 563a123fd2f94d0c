/*
 * Wraps an InlinePlayer in a field named viewState, returned unchanged by getViewState.
 */
package app.holder;

import app.media.InlinePlayer;

public class ImageStateHolder {
    InlinePlayer viewState;

    public InlinePlayer getViewState() {
        return viewState;
    }

    public ImageStateHolder(InlinePlayer viewState) {
        this.viewState = viewState;
    }
}
