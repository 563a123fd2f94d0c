package app.feed2;

import net.dean.jraw.models.Submission;

import org.greenrobot.eventbus.EventBus;

import app.holder.ControlsToggleEvent;

/**
 * What the gallery pages show over their media, shared by every page so that a toggle on one page
 * holds on the others. A tap hides or shows all of it at once; the info row and the title keep
 * their own choice under that.
 */
public class FeedViewState {
    private static FeedViewState instance;

    private boolean controlsVisible = true;
    private boolean infoVisible = false;
    private boolean titleVisible = true;

    private FeedViewState() {
    }

    public static FeedViewState getInstance() {
        if (instance == null) {
            instance = new FeedViewState();
        }
        return instance;
    }

    /**
     * Flips the controls and tells every page, through a {@link ControlsToggleEvent}, to apply it.
     */
    public void toggleControls() {
        controlsVisible = !controlsVisible;
        EventBus.getDefault().post(new ControlsToggleEvent());
    }

    public boolean isFlexboxVisible(Submission submission) {
        return controlsVisible;
    }

    public boolean isInfoVisible(Submission submission) {
        return controlsVisible && infoVisible;
    }

    public void setInfoVisible(boolean visible) {
        infoVisible = visible;
    }

    public boolean isTitleVisible() {
        return controlsVisible && titleVisible;
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }
}
