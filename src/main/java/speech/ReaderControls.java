/*
 * Declares playback controls for a text reader: playing, pausing, stopping, stepping, replay,
 * continuous mode and state.
 */
package speech;

public interface ReaderControls {
    void stop();
    void setContinuous(boolean value);

    void next();

    void pause();

    void previous();


    ReaderState getState();

    void play();

    void replay();
}
