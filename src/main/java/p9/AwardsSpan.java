package p9;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks the awards line of a contribution, so it can be told apart from the rest of the text. The
 * paint is left unchanged.
 */
public class AwardsSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
