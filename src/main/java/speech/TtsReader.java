/*
 * Speaks one TextView at a time through Android TextToSpeech, splitting its text into segments and
 * moving a highlight span over the segment being read. loadView computes the segment boundaries,
 * and play speaks the segment at offsetIndex and then advances it. While Playing, the engine's
 * onDone and onError callbacks call play again on the main thread, which forms the reading loop.
 * Past the last segment an optional delimiter sound is spoken once, then the SpeechListener's
 * onAdvance asks for the next view. ensureEngine creates or rebuilds the engine lazily, and a play
 * requested before initialization finishes is replayed from onInit through pendingPlay.
 */
package speech;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spannable;
import android.widget.TextView;

import app.settings.AppSettings;
import app.util5.AppUtils;
import app.util5.ColorUtils;
import app.util5.ResourceUtils;
import app.util5.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import o.o.joey.CustomViews.CustomHighlightSpan;
import o.o.joey.MyApplication;
import o.o.joey.R;
import o.o.joey.Stringer.StringMaster;

public class TtsReader {
    private static Pattern wordPattern;
    private static TtsReader instance;
    TextView textView;
    Spannable spannable;
    String text;
    private TextToSpeech tts;
    private boolean ready;
    String defaultEngine;
    private boolean trailingDelimiter;
    boolean pendingPlay;
    private boolean delimiting;
    private ReaderState state;
    SpeechListener listener;
    /**
     * A sorted set, so boundaries come out ascending and duplicates such as a boundary equal to
     * the text length collapse; offsets is its list copy for index access.
     */
    SortedSet<Integer> wordOffsets = new TreeSet<Integer>();
    List<Integer> offsets = new ArrayList<>();
    /**
     * In Playing, the next segment to speak; in Backward, the segment currently highlighted.
     */
    private int offsetIndex = 0;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * ensureEngine posts this with a delay and onInit removes it, so the wait toast appears only
     * when initialization takes longer than 600 ms.
     */
    Runnable initToast = new Runnable() {
        @Override
        public void run() {
            UiHelper.showShortToastRes(R.string.intializing_tts_wait, 5);
        }
    };
    private boolean initFailed = false;
    /**
     * Set by stop(true) and consumed by isEngineCurrent, which then re-checks the engine and
     * voice.
     */
    boolean interrupted = false;

    /**
     * One span instance is reused for every segment; setting it again moves it, and removing it
     * clears the highlight.
     */
    private CustomHighlightSpan highlight = new CustomHighlightSpan
            (ColorUtils.colorWithAlpha(ResourceUtils.resolveColor(MyApplication.getInstance(), R.color.hightlight_comment), 0.5f));
    private String utteranceId = null;
    /**
     * Id of an utterance cut off by a skip, so that its late onDone or onError does not trigger
     * another play.
     */
    private String stoppedUtteranceId = null;

    private TtsReader() {
        compilePattern();
    }

    public static TtsReader getInstance() {
        if (instance == null) {
            instance = new TtsReader();
        }
        return instance;
    }

    private void reset() {
        stop(false);
        textView = null;
        offsetIndex = 0;
        spannable = null;
        text = null;
        wordOffsets.clear();
        offsets.clear();
        trailingDelimiter = false;
    }


    private static void compilePattern() {
        if (wordPattern != null) return;
        // Compiled once from a string resource and shared by every later split.
        wordPattern = Pattern.compile(StringMaster.getString(R.string.valuable_sp));
    }

    /**
     * Each match contributes its start plus one as a boundary, and 0 and the text length are
     * always added. For example, matches at 4 and 9 in a 15-character text give offsets [0, 5, 10,
     * 15], which is three segments. Empty text yields only [0], so speakSegment reports the end at
     * once.
     */
    private void splitText() {
        wordOffsets.clear();
        Matcher wordMatcher = wordPattern.matcher(text);
        while (wordMatcher.find()) {
            wordOffsets.add(wordMatcher.start() + 1);
        }
        wordOffsets.add(0);
        if (text.length() >= 1) {
            char lastChar = text.charAt(text.length() - 1);
            // A trailing U+200B zero-width space means a delimiter sound follows the last segment.
            if (lastChar == '\u200b') {
                trailingDelimiter = true;
            }
        }
        wordOffsets.add(text.length());
        offsets = new ArrayList<>(wordOffsets);
        offsetIndex = 0;
    }

    /**
     * Out of range means the view is finished: the highlight is removed, and if a trailing
     * delimiter is due it is spoken once. delimiting blocks a repeat, so the next play from onDone
     * returns false and the listener advances. In range, the segment is spoken only while Playing,
     * replacing anything queued, and is highlighted in every state. A fresh UUID per utterance
     * lets callbacks be matched against stoppedUtteranceId.
     */
    private boolean speakSegment(boolean skipDelimiter) {
        ensureEngine();
        if (offsetIndex >= (offsets.size() - 1) || offsetIndex < 0) {
            spannable.removeSpan(highlight);
            displayText(spannable);

            if (trailingDelimiter && !skipDelimiter && !delimiting && offsetIndex >= 0 ) {
                delimiting = true;
                utteranceId = UUID.randomUUID().toString();
                Bundle utteranceBundle = new Bundle();
                utteranceBundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
                tts.speak(AppUtils.getString2(R.string.invisible_space),
                        TextToSpeech.QUEUE_FLUSH, utteranceBundle,
                        utteranceId);
                return true;
            }
            return false;
        }
        delimiting = false;
        int start = offsets.get(offsetIndex);
        int end = offsets.get(offsetIndex + 1);
        String segment = text.substring(start, end);
        if (state == PlayingState.getInstance()) {
            utteranceId = UUID.randomUUID().toString();
            Bundle utteranceBundle = new Bundle();
            utteranceBundle.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            tts.speak(segment,
                    TextToSpeech.QUEUE_FLUSH, utteranceBundle,
                    utteranceId);
        }
        if (start >= 0 && end >= 0) {
            spannable.setSpan(highlight, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        displayText(spannable);
        return true;
    }

    private void displayText(Spannable text) {
        if (textView != null) {
            textView.setText(text);
        }
    }


    /**
     * Creates a throwaway engine only to read the system default engine name, then shuts it down.
     */
    private String getDefaultEngine() {
        TextToSpeech tempTTS = new TextToSpeech(MyApplication.getInstance(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {

            }
        });
        String engine = tempTTS.getDefaultEngine();
        tempTTS.stop();
        tempTTS.shutdown();
        return engine;
    }

    /**
     * Rebuilds when no engine exists, when the last initialization failed, or when isEngineCurrent
     * reports a change after an interruption. Until onInit succeeds, ready is false and play only
     * sets pendingPlay.
     */
    private void ensureEngine() {
        if (tts == null || initFailed || !isEngineCurrent()) {
            handler.postDelayed(initToast, 600);
            ready = false;
            initFailed = false;
            defaultEngine = getDefaultEngine();
            if (tts != null) {
                tts.shutdown();
            }
            tts = new TextToSpeech(MyApplication.getInstance(),
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            handler.removeCallbacks(initToast);
                            if (status == TextToSpeech.SUCCESS) {
                                // Registers the delimiter sound from raw resources for the
                                // invisible-space text, so speaking that text plays the sound.
                                tts.addSpeech(AppUtils.getString2(R.string.invisible_space),
                                        MyApplication.getInstance().getPackageName(),
                                        R.raw.delimitermp3);
                                ready = true;
                                if (pendingPlay) {
                                    play(false);
                                }
                                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(final String utteranceId) {
                                    }

                                    @Override
                                    public void onDone(final String utteranceId) {
                                        // Ignores callbacks for an utterance cut off by a skip;
                                        // otherwise the loop continues on the main thread while
                                        // still Playing.
                                        if (org.apache.commons.lang3.StringUtils.equals(stoppedUtteranceId, utteranceId)) return;
                                        if (state == PlayingState.getInstance()) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    play(false);
                                                }
                                            });

                                        }
                                    }

                                    @Override
                                    public void onError(final String utteranceId) {
                                        if (org.apache.commons.lang3.StringUtils.equals(stoppedUtteranceId, utteranceId)) return;
                                        if (state == PlayingState.getInstance()) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    play(false);
                                                }
                                            });

                                        }
                                    }
                                });
                            } else {
                                // Marks the failure so the next ensureEngine call retries with a
                                // new engine.
                                initFailed = true;
                                showInitError();
                            }
                        }
                    }, defaultEngine);
            // Pitch and rate are reapplied from AppSettings on every rebuild.
            tts.setPitch(AppSettings.ttsPitch);
            tts.setSpeechRate(AppSettings.ttsSpeed);
        }
    }


    private void notifyReset() {
        if (listener != null) {
            listener.onReset();
        }
    }

    private void notifyAdvance() {
        if (listener != null) {
            listener.onAdvance();
        }
    }

    private void setState(ReaderState state) {
        this.state = state;
        if (state != PlayingState.getInstance()) {
            BackwardState.getInstance();
        }
    }

    /**
     * The dialog needs the attached view's context, so without a view a toast is shown instead.
     */
    private void showInitError() {
        if (textView != null) {
            UiHelper.showFullscreenDialog(AppUtils.createStyledDialogBuilder(textView.getContext())
                    .title(R.string.tts_failed_to_intialize_title)
                    .content(R.string.tts_failed_to_initialize_content)
                    .positiveText(R.string.ok)
                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    })
                    .build());
        } else {
            UiHelper.showLongToastRes(R.string.tts_failed_to_intialize, 2);
        }
    }


    /**
     * The state becomes Playing even when nothing is loaded. offsetIndex is incremented after
     * every attempt, including one that found the view finished.
     */
    public void play(boolean skipDelimiter) {
        ensureEngine();
        setState(PlayingState.getInstance());
        if (spannable == null) {
            return;
        }
        if (!ready) {
            pendingPlay = true;
            return;
        }
        pendingPlay = false;
        if (!speakSegment(skipDelimiter)) {
            notifyAdvance();
        }
        offsetIndex++;
    }

    /**
     * Clears the loaded text, so play does nothing until loadView runs again; interrupted makes
     * the next ensureEngine verify that the engine and voice still match the defaults.
     */
    public void stop(boolean interrupted) {
        setState(IdleState.getInstance());
        if (spannable != null) {
            spannable.removeSpan(highlight);
        }
        displayText(spannable);

        if (tts != null) {
            tts.stop();
        }
        if (interrupted) {
            this.interrupted = true;
        }
        textView = null;
        offsetIndex = 0;
        text = null;
        spannable = null;

    }

    /**
     * Re-renders the current text, with its highlight, into the new view.
     */
    public void attachView(TextView textView) {
        if (textView == null) return;
        this.textView = textView;
        displayText(spannable);
    }

    public void detachView() {
        textView = null;
    }

    /**
     * The outgoing listener gets onReset before replacement; TextReader answers by stopping and
     * resetting.
     */
    public void setListener(SpeechListener listener) {
        if (this.listener == listener) return;
        notifyReset();
        this.listener = listener;
    }

    public boolean isListener(SpeechListener listener) {
        return this.listener == listener;
    }

    /**
     * Does nothing while Idle. In Playing, offsetIndex already names the next segment, so the
     * current utterance is stopped and marked ignored before that segment is spoken. In Backward,
     * the highlight moves forward one segment without speech, and running off the end advances to
     * the next view.
     */
    public void skipForward() {
        ensureEngine();
        if (state == IdleState.getInstance()) {
            return;
        }
        if (state == PlayingState.getInstance()) {
            stoppedUtteranceId = utteranceId;
            tts.stop();
            play(true);
        } else if (state == BackwardState.getInstance() && spannable != null) {
            offsetIndex++;
            if (!speakSegment(true)) {
                notifyAdvance();
            }
        }
    }

    /**
     * Stops speech and moves offsetIndex back to the segment still highlighted, clamped at 0, so a
     * later play from Backward repeats it.
     */
    public void stepBack() {
        setState(BackwardState.getInstance());
        if (tts != null) {
            tts.stop();
        }
        offsetIndex = Math.max(0, offsetIndex - 1);
    }

    /**
     * Moves back two segments.
     *
     * @return false when there is nothing to go back to
     */
    public boolean skipBackTwo() {
        ensureEngine();
        if (state == IdleState.getInstance()) {
            return false;
        }
        // offsetIndex is one past the segment being spoken, so subtracting 2 targets the one
        // before it: 4 becomes 2 while segment 3 was speaking. A negative result returns false so
        // TextReader moves to the previous view.
        if (state == PlayingState.getInstance()) {
            stoppedUtteranceId = utteranceId;
            tts.stop();
            offsetIndex -= 2;
            if (offsetIndex < 0) {
                return false;
            }
            if (org.apache.commons.lang3.StringUtils.isBlank(text))
                return false;
            play(true);
        } else if (state == BackwardState.getInstance()) {
            // In Backward, offsetIndex is the highlighted segment, so one step back is enough, and
            // speakSegment only moves the highlight.
            offsetIndex--;
            if (offsetIndex < 0) {
                return false;
            }
            if (org.apache.commons.lang3.StringUtils.isBlank(text)) {
                return false;
            }
            if (!speakSegment(true)) {
                return false;
            }

        }
        return true;
    }

    public void setPitch(float pitchInPercentages) {
        // ensureEngine first guarantees an engine exists to receive the value.
        ensureEngine();
        tts.setPitch(pitchInPercentages);
    }

    public void setSpeechRate(float speechRateInPercentages) {
        ensureEngine();
        tts.setSpeechRate(speechRateInPercentages);
    }

    public void loadView(TextView item, boolean isSkipping) {
        // reset calls stop, so the state is Idle afterwards and nothing is spoken until play. An
        // existing Spannable is used as is, so the highlight lands on the view's own text. Without
        // skipping, offsetIndex starts at the last segment: offsets [0, 5, 10, 15] give 2.
        reset();
        this.textView = item;
        if (item == null) {
            return;
        }
        if (textView.getText() instanceof Spannable) {
            spannable = (Spannable) this.textView.getText();
        } else {
            spannable = Spannable.Factory.getInstance().newSpannable(this.textView.getText());
        }

        text = spannable.toString();
        splitText();
        if (!isSkipping) {
            offsetIndex = Math.max(0, offsets.size() - 2);
        }
    }

    /**
     * Checks only after an interruption, and clears the flag on each call. The engine then counts
     * as current only when its default engine name matches the one saved at creation and its voice
     * equals the default voice; any exception counts as not current.
     */
    boolean isEngineCurrent() {
        boolean result = true;
        if (interrupted) {
            result = false;
            try {
                if (tts != null) {
                    if (org.apache.commons.lang3.StringUtils.equals(this.defaultEngine, tts.getDefaultEngine()) &&
                            tts.getVoice() != null) {
                        result = tts.getVoice().equals(tts.getDefaultVoice());
                    }
                }
            } catch (Exception ignore) {
            }
        }
        interrupted = false;
        return result;
    }

    /**
     * onReset fires when the listener is replaced; onAdvance fires when the loaded view has no
     * segments left.
     */
    public interface SpeechListener {
        void onReset();
        void onAdvance();
    }
}
