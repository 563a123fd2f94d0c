package p9;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Marks where a subreddit's name goes once the subreddit's colours are known. The paint is left
 * unchanged.
 */
public class PendingSubredditSpan extends CharacterStyle {

    @Override
    public void updateDrawState(TextPaint tp) {
    }
}
