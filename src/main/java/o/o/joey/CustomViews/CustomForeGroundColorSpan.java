package o.o.joey.CustomViews;

import android.text.style.ForegroundColorSpan;

//Just a thin wrapper so that we identify our FC spans
// apart from others
public class CustomForeGroundColorSpan extends ForegroundColorSpan {
    /**
     * Behaves as the base span. Only the type differs, so these spans can be found by class.
     */
    public CustomForeGroundColorSpan(int color) {
        super(color);
    }

}
