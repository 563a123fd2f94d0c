package app.ui3;

import android.text.TextPaint;

/**
 * Primary {@link CharacterStyle} modifier for text updates.
 */
public class PrimarySpan extends TextSpanBase {

    public PrimarySpan(String text, boolean flag) {
        super(text, flag);
    }


    /**
     * Leaves the paint unchanged, so the span only carries its text and flag.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
