package o.o.joey.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view inside a scrolling parent, which reports whether its page has reached a side, so
 * the parent takes the gesture over from there.
 */
public class NestedChildWebView extends WebView {

    private boolean overScrolled;

    public NestedChildWebView(Context context) {
        super(context);
    }

    public NestedChildWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        overScrolled = clampedX;
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * True once a horizontal scroll of the page stopped at its edge.
     */
    public boolean isOverScrolled() {
        return overScrolled;
    }
}
