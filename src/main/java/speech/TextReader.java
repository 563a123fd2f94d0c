/*
 * Reads a sequence of TextViews aloud one at a time by handing each to the TtsReader singleton,
 * moving on when TtsReader reports that a view is finished. setView supplies the views from an
 * HtmlDispaly, and resume starts or continues speech. play, rewind and skipBack act only while
 * this reader is TtsReader's listener; otherwise they stop and reset. State is one of the Idle,
 * Playing or Backward singletons compared by identity, and index points one past the view
 * currently loaded into TtsReader. A registered Callback hears speaking changes on the main thread
 * and is told when it is replaced.
 */
package speech;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.prefs.TtsPrefs;
import app.util5.AppUtils;

import o.o.joey.CustomViews.HtmlDispaly;
import o.o.joey.MyApplication;
import o.o.joey.R;

public class TextReader implements TtsReader.SpeechListener {
    private static TextReader instance;
    private Callback listener;
    private List<TextView> textViews = new ArrayList<>();
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set from setView's isForeground; false makes the first resume load its view at the last
     * segment.
     */
    boolean started;
    /**
     * Next view to load; after speakNextItem the loaded view sits at index - 1.
     */
    int index = 0;
    TtsReader tts = TtsReader.getInstance();
    HtmlDispaly view;
    private ReaderState state = IdleState.getInstance();


    private TextReader() {

    }

    public static TextReader getInstance() {
        if (instance == null) {
            instance = new TextReader();
        }
        return instance;
    }

    private void reset() {
        textViews.clear();
        index = 0;
        state = IdleState.getInstance();
    }

    private void notifyStopped() {
        if (listener != null) {
            listener.onCleared();
        }
    }

    private void notifyListener(boolean isPlaying) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSpeakingChanged(isPlaying);
                }
            }
        });
    }

    /**
     * An out-of-range index returns false without touching TtsReader. The flag becomes TtsReader's
     * isSkipping: true starts at the first segment, false at the last. Speech starts only in
     * Playing; in other states the view is only loaded.
     */
    private boolean speakNextItem(boolean skipDelimiter) {
        if (index >= textViews.size() || index < 0) {
            return false;
        }
        tts.loadView(textViews.get(index), skipDelimiter);
        index++;
        if (state == PlayingState.getInstance()) {
            tts.play(false);
        }
        return true;
    }

    @Override
    public void onReset() {
        stopAndReset(false);

    }

    @Override
    public void onAdvance() {
        if (state == PlayingState.getInstance()) {
            resume();
        } else if (state == BackwardState.getInstance()) {
            if (!speakNextItem(true)) {
                notifyListener(true);
            }
        }

    }

    /**
     * Main thread only. The outgoing listener gets onCleared before the new one is stored; setting
     * the same listener again does nothing.
     */
    public void setListener(Callback listener) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            throw new IllegalStateException("Can only be called from Main Thread");
        }
        if (this.listener == listener) return;
        notifyStopped();
        this.listener = listener;
    }

    public boolean isListener(Callback listener) {
        return this.listener == listener;
    }

    /**
     * Replaces each view with a new TextView holding the same text and detaches TtsReader's view,
     * so reading can continue after the displayed views are gone; view is cleared because the
     * copies no longer belong to it.
     */
    public void cloneTextViews() {
        if (TtsReader.getInstance().isListener(this)) {
            TtsReader.getInstance().detachView();
        }
        List<TextView> newViews = new ArrayList<>();
        for (TextView tV : textViews) {
            TextView newTV = new TextView(MyApplication.getInstance());
            newTV.setText(tV.getText());
            newViews.add(newTV);
        }
        textViews = newViews;
        view = null;
    }

    /**
     * Skips to the next segment while this reader owns TtsReader; otherwise clears everything.
     */
    public void play() {
        if (tts.isListener(this)) {
            tts.skipForward();
        } else {
            stopAndReset(false);
        }
    }

    /**
     * Stops on the current segment and marks Backward, so onAdvance and resume treat later steps
     * as stepping.
     */
    public void rewind() {
        if (tts.isListener(this)) {
            tts.stepBack();
            state = BackwardState.getInstance();
        } else {
            stopAndReset(false);
        }
    }

    /**
     * When TtsReader cannot go back two segments within its view, the reader moves to the previous
     * view. index is one past the current view, so subtracting 2 targets the view before it: index
     * 3 (view 2 loaded) becomes 1, and view 1 is loaded at its last segment, leaving index 2.
     */
    public void skipBack() {
        if (tts.isListener(this)) {
            if (!tts.skipBackTwo()) {
                index -= 2;
                if (index < 0) {
                    notifyListener(false);
                } else {
                    speakNextItem(false);
                }
            }
        } else {
            stopAndReset(false);
        }
    }

    public void removeListener(Callback listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * With the play-delimiter preference on, the invisible-space string is appended to the last
     * view's text, changing that view itself. Outside the foreground, reading begins at the last
     * view.
     */
    public void setView(HtmlDispaly view, boolean isForeground) {
        reset();
        this.view = view;
        if (view == null) {
            return;
        }
        this.textViews = view.getTextViewList();
        if (TtsPrefs.getInstance().isPlayDelimiter()) {
            if (textViews != null && !textViews.isEmpty()) {
                TextView textView = textViews.get(textViews.size() - 1);
                String text = textView.getText() + AppUtils.getString2(R.string.invisible_space);
                textView.setText(text);
            }
        }
        if (!isForeground) {
            index = Math.max(0, textViews.size() - 1);
        }
        this.started = isForeground;
    }

    /**
     * Claims TtsReader first, which resets any other listener. From Backward it switches to
     * Playing and speaks the current segment again. Otherwise it loads and speaks the next view:
     * at its last segment on the first call after a background setView, and from its start
     * afterwards.
     */
    public void resume() {
        tts.setListener(this);
        if (state == BackwardState.getInstance()) {
            state = PlayingState.getInstance();
            tts.play(false);
        } else {
            state = PlayingState.getInstance();
            if (!started) {
                started = true;
                if (!speakNextItem(false)) {
                    notifyListener(false);
                }
            } else {
                if (!speakNextItem(true)) {
                    notifyListener(true);
                }
            }
        }
    }


    /**
     * Stops TtsReader only when this reader owns it, so another listener's speech keeps running.
     */
    public void stopAndReset(boolean interrupted) {
        if (tts.isListener(this)) {
            tts.stop(interrupted);
        }
        index = 0;
        state = IdleState.getInstance();
        view = null;
        textViews.clear();

    }

    /**
     * After the display is rebuilt, the view being read (index - 1) in the new list is attached to
     * TtsReader so the highlight shows there; index must still fall within the new list.
     */
    public void updateView(HtmlDispaly htmlDispaly) {
        if (htmlDispaly == null) {
            return;
        }
        view = htmlDispaly;
        this.textViews = htmlDispaly.getTextViewList();
        if (TtsReader.getInstance().isListener(this) && index > 0) {
            TtsReader.getInstance().attachView(textViews.get(index - 1));
        }
    }

    /**
     * onCleared reaches a callback when it is replaced by setListener.
     */
    public interface Callback {
        void onSpeakingChanged(boolean speaking);

        void onCleared();
    }

}
