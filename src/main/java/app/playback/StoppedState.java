package app.playback;

/**
 * Playback is stopped.
 */
public class StoppedState extends PlayState {

    private static final StoppedState INSTANCE = new StoppedState();

    private StoppedState() {
    }

    public static StoppedState get() {
        return INSTANCE;
    }
}
