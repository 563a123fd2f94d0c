/*
 * A character style that carries a string and a boolean flag for callers to read back. Its
 * updateDrawState leaves the paint unchanged, so attaching it alters no drawing.
 */
package app.ui3;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Base class for various {@link CharacterStyle} modifiers for text updates
 */
public class TextSpanBase extends CharacterStyle {
    private final String text;
    private final boolean flag;

    public TextSpanBase(String text, boolean flag) {
        this.text = text;
        this.flag = flag;
    }

    public boolean isFlagged() {
        return flag;
    }

    public String getText() {
        return text;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {

    }
}
