package app.playback;

/**
 * Playback is paused.
 */
public class PausedState extends PlayState {

    private static final PausedState INSTANCE = new PausedState();

    private PausedState() {
    }

    public static PausedState get() {
        return INSTANCE;
    }
}
