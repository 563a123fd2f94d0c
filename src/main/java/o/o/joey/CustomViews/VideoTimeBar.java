package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * The player's time bar, whose insets can be set from code and whose position can follow the
 * playback between the player's own updates.
 */
public class VideoTimeBar extends DefaultTimeBar {

    public VideoTimeBar(Context context) {
        super(context);
    }

    public VideoTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Insets the bar by the given number of pixels on the left and the right.
     */
    public void setScrubberPadding(Integer padding) {
        int value = padding == null ? 0 : padding;
        setPadding(value, getPaddingTop(), value, getPaddingBottom());
        requestLayout();
    }

    /**
     * Moves the played part and the scrubber to the given position at once, while playing.
     */
    public void setPositioionOnFly(long position) {
        setPosition(position);
    }
}
