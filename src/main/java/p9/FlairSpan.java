package p9;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import net.dean.jraw.models.FlairTemplate;

/**
 * Holds a moderator-set flair in text built without a view, until it is drawn as a
 * FlairActionSpan. Meanwhile the text shows in the flair colours.
 */
public class FlairSpan extends CharacterStyle {

    private final FlairTemplate flair;
    private final int foreground;
    private final int background;

    public FlairSpan(FlairTemplate flair, int foreground, int background) {
        this.flair = flair;
        this.foreground = foreground;
        this.background = background;
    }

    public FlairTemplate getFlair() {
        return flair;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setColor(foreground);
        tp.bgColor = background;
    }
}
