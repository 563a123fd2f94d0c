/*
 * Creates a ViewStyler from the XML attributes and runs it at the end of construction. Calling
 * applyStyle runs it again when the theme changes.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import com.lb.auto_fit_textview.AutoResizeTextView;

import theme.Themeable;

import app.styling.ViewStyler;

/**
 * Auto-resizing text view whose look comes from an ViewStyler built from its XML attributes.
 */
public class CAutoResizeTextView extends AutoResizeTextView implements Themeable {
    private ViewStyler styler;

    /**
     * A view made from code alone has no styler, so applyStyle leaves it as it is.
     */
    public CAutoResizeTextView(Context context) {
        super(context);
    }

    public CAutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CAutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyler(attrs);
    }

    private void initStyler(AttributeSet attrs) {
        styler = new ViewStyler(this, attrs);
        applyStyle();
    }

    @Override
    public void applyStyle() {
        if (styler != null) {
            styler.apply();
        }
    }


}
