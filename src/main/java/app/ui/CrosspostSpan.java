package app.ui;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks the crosspost line of a post's text. A tap anywhere on that line opens the crosspost
 * parent. The paint is left unchanged.
 */
public class CrosspostSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
