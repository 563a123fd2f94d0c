package holder;

import liveupdate.LiveUpdatesPresenter;

/**
 * A live thread's stream of updates was connected or disconnected.
 */
public class StreamStateEvent {
    private final LiveUpdatesPresenter presenter;
    private final boolean connected;

    public StreamStateEvent(LiveUpdatesPresenter presenter, boolean connected) {
        this.presenter = presenter;
        this.connected = connected;
    }
}
