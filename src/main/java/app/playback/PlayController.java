package app.playback;

import o.o.joey.CustomViews.HtmlDispaly;

import speech.TextReader;

/**
 * Hands comment playback to the shared TextReader, for one listener at a time.
 */
public class PlayController {

    private static final PlayController instance = new PlayController();

    private PlayListener listener;

    private final TextReader.Callback callback = new TextReader.Callback() {
        @Override
        public void onSpeakingChanged(boolean speaking) {
            if (listener != null) {
                listener.reloadComments(speaking);
            }
        }

        @Override
        public void onCleared() {
            if (listener != null) {
                listener.onPlayReset();
            }
        }
    };

    /**
     * Told when the reader finishes an item and when its reading is cleared.
     */
    public interface PlayListener {

        void reloadComments(boolean forward);

        void onPlayReset();
    }

    public static PlayController getInstance() {
        return instance;
    }

    public boolean isActive(PlayListener playListener) {
        return playListener != null && listener == playListener && TextReader.getInstance().isListener(callback);
    }

    /**
     * A listener that was playing before is told that its reading was cleared.
     */
    public void attach(PlayListener playListener) {
        PlayListener previous = listener;
        listener = playListener;
        if (previous != null && previous != playListener) {
            previous.onPlayReset();
        }
        TextReader.getInstance().setListener(callback);
    }

    public void detach(PlayListener playListener) {
        if (listener == playListener) {
            TextReader.getInstance().removeListener(callback);
            listener = null;
        }
    }

    public void speak(HtmlDispaly view) {
        TextReader.getInstance().updateView(view);
    }

    public void stopCurrent() {
        TextReader.getInstance().cloneTextViews();
    }

    public void pause() {
        TextReader.getInstance().rewind();
    }

    public void resume() {
        TextReader.getInstance().resume();
    }

    public void next() {
        TextReader.getInstance().play();
    }

    public void previous() {
        TextReader.getInstance().skipBack();
    }

    public void stop(boolean restart) {
        TextReader.getInstance().stopAndReset(restart);
    }
}
