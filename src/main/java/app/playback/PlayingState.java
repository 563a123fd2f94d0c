package app.playback;

/**
 * Playback is playing.
 */
public class PlayingState extends PlayState {

    private static final PlayingState INSTANCE = new PlayingState();

    private PlayingState() {
    }

    public static PlayingState get() {
        return INSTANCE;
    }
}
