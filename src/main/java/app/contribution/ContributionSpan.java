package app.contribution;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks the author part of a contribution's text. A tap on it opens the contribution menu when
 * clickable usernames are on. The paint is left unchanged.
 */
public class ContributionSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
