package app.playback;

/**
 * The playback controls of a list that reads its items aloud.
 */
public interface PlayControls {

    void pause();

    void next();

    void previous();

    PlayState getPlayState();

    void stopPlaying(boolean restart);

    void nextComment();

    void previousComment();

    void onPlaybackStopped();
}
