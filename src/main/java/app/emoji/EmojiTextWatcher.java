/*
 * Watches an EditText and runs EmojiCompat over each text insertion, so emoji are replaced as the
 * user types. While EmojiCompat is loading or not yet started, it registers a callback that holds
 * the view weakly. Once loading succeeds, that callback processes the whole editable and keeps the
 * selection. Disabling stops processing, and re-enabling processes the full text at once if emoji
 * are loaded.
 */
package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
    private EmojiCompat.InitCallback initCallback;
    /**
     * Passed to each process call; the default puts no cap on the number of emoji replaced.
     */
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int replaceStrategy = EmojiCompat.REPLACE_STRATEGY_DEFAULT;

    private final EditText editText;
    private final boolean skipIfUnsupported;
    // true when {@link EmojiTextWatcher} is listening to changes.
    private boolean enabled;

    /**
     * The weak reference lets the view be collected while this callback is still registered. A
     * cleared reference reaches processEditText as null and is ignored.
     */
    private static class WeakEditTextReloader extends EmojiCompat.InitCallback {
        private final Reference<EditText> editTextRef;

        WeakEditTextReloader(EditText editText) {
            editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.processEditText(editTextRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }

    EmojiTextWatcher(EditText editText, boolean skipIfUnsupported) {
        this.editText = editText;
        this.skipIfUnsupported = skipIfUnsupported;
        enabled = true;
    }

    /**
     * Created once and then reused, so every registration passes the same callback object.
     */
    private EmojiCompat.InitCallback getInitCallback() {
        if (initCallback == null) {
            initCallback = new WeakEditTextReloader(editText);
        }
        return initCallback;
    }

    /**
     * Does nothing unless loadState is LOAD_STATE_SUCCEEDED and the view is non-null and attached to a window.
     */
    static void processEditText(EditText editText, int loadState) {
        if (loadState != EmojiCompat.LOAD_STATE_SUCCEEDED || editText == null || !editText.isAttachedToWindow()) {
            return;
        }

        // The selection is read before processing and restored afterwards, so the cursor and any
        // selected range stay where the user left them.
        Editable editable = editText.getEditableText();
        int selectionStart = Selection.getSelectionStart(editable);
        int selectionEnd = Selection.getSelectionEnd(editable);
        EmojiCompat.get().process(editable);
        Selection.setSelection(editable, selectionStart,
                selectionEnd);
    }

    private boolean shouldSkipProcessing() {
        return !enabled || (!skipIfUnsupported && !EmojiCompat.isConfigured());
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public void setEnabled(boolean isEnabled) {
        if (enabled != isEnabled) {
            // Each toggle drops any registered reload callback. When enabling, the text is
            // processed at once with the current load state.
            if (initCallback != null) {
                EmojiCompat.get().unregisterInitCallback(initCallback);
            }
            enabled = isEnabled;
            if (isEnabled) {
                processEditText(editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // In layout preview editing, the method returns before EmojiCompat is touched.
        if (editText.isInEditMode()) {
            return;
        }
        if (shouldSkipProcessing()) {
            return;
        }
        // before is the replaced length and count the inserted length, so replacing 3 chars with 1
        // returns here, as does non-Spannable text.
        if (before > count || !(text instanceof Spannable)) {
            return;
        }
        // Load states 0 and 3 register the reload callback, 1 processes the inserted text, and any
        // other value does nothing.
        int loadState = EmojiCompat.get().getLoadState();
        if (loadState == EmojiCompat.LOAD_STATE_LOADING) {
            EmojiCompat.get().registerInitCallback(getInitCallback());
        } else if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            final Spannable spannable = (Spannable) text;
            // Only the inserted range is scanned; for example, pasting 5 characters at index 10
            // processes indices 10 to 15.
            EmojiCompat.get().process(spannable, start, start + count, maxEmojiCount, replaceStrategy);
        } else if (loadState == EmojiCompat.LOAD_STATE_DEFAULT) {
            EmojiCompat.get().registerInitCallback(getInitCallback());
        }
    }
}
