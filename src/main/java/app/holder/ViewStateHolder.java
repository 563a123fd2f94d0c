/*
 * Wraps a VideoController in a field named viewState, returned by getViewState.
 */
package app.holder;

import app.media2.VideoController;

public class ViewStateHolder {
    VideoController viewState;

    public VideoController getViewState() {
        return viewState;
    }

    public ViewStateHolder(VideoController viewState) {
        this.viewState = viewState;
    }
}
