package app.holder;

import app.media2.VideoController;

/**
 * Same shape as ViewStateHolder; only the distinct type tells them apart.
 */
public class ImageStateHolder {
    VideoController viewState;

    public VideoController getViewState() {
        return viewState;
    }

    public ImageStateHolder(VideoController viewState) {
        this.viewState = viewState;
    }
}
