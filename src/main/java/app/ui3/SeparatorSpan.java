package app.ui3;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks a badge that stands apart from its neighbours on the info line, such as the flair. The
 * paint is left unchanged.
 */
public class SeparatorSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
