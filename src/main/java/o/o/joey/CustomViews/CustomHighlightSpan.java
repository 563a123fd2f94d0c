package o.o.joey.CustomViews;

import android.text.style.BackgroundColorSpan;

//Just a thin wrapper so that we identify our Highlight spans
// apart from others
public class CustomHighlightSpan extends BackgroundColorSpan {

    /**
     * Behaves as the base span. Only the type differs, so these spans can be found by class.
     */
    public CustomHighlightSpan(int color) {
        super(color);
    }
}
