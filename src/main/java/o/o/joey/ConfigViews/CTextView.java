/*
 * Themed text view that can mask words in plain String text through BadWordFilter before showing
 * it. Styling goes through ViewStyler, and censoring is enabled only after XML construction
 * finishes. It can be switched off per view or limited to whole words.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import theme.Themeable;

import app.styling.ViewStyler;

import app.censor.ThresholdGate;

import app.censor.BadWordFilter;

public class CTextView extends AppCompatTextView implements Themeable {

    protected ViewStyler styler;
    /**
     * Null until first read; isCensorWholeWordsOnly turns a null into true.
     */
    Boolean censorWholeWordsOnly;
    boolean doNotCensor;
    /**
     * Stays false for the context-only constructor. It is also still false while the superclass
     * constructor sets any XML text, so that text is not censored.
     */
    boolean censorEnabled = false;

    public CTextView(Context context) {
        super(context);
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyler(attrs);
    }


    private void initStyler(AttributeSet attrs) {
        styler = new ViewStyler(this, attrs);
        applyStyle();
        censorEnabled = true;
    }

    private boolean isCensorWholeWordsOnly() {
        if (censorWholeWordsOnly == null) {
            censorWholeWordsOnly = true;
        }
        return censorWholeWordsOnly;
    }

    @Override
    public void applyStyle() {
        if (styler != null) {
            styler.apply();
        }
    }

    public void setCensorWholeWordsOnly(boolean val) {
        this.censorWholeWordsOnly = val;
    }

    public void setDoNotCensor(boolean val) {
        this.doNotCensor = val;
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // refreshGate runs first on every call. Spanned or other non-String text passes through
        // unchanged.
        boolean shouldCensor = ThresholdGate.getInstance().refreshGate() && censorEnabled && !doNotCensor && text instanceof String;
        CharSequence newText = shouldCensor ? BadWordFilter.getInstance().censor((String) text, isCensorWholeWordsOnly()) : text;
        super.setText(newText, type);
    }
}
