/*
 * Card view whose background color follows a theme color mode read from the shared CView attribute
 * set. The mode is read once at construction, and applyStyle maps it to a color each time it runs.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

import theme.Themeable;

import o.o.joey.R;

import theme.ThemeManager;

public class CCardView extends CardView implements Themeable {
    private int backgroundMode = -1;

    /**
     * Without attributes, applyStyle is not run at construction and backgroundMode stays -1.
     */
    public CCardView(Context context) {
        super(context);
    }

    public CCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {
        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.CView, 0, 0);
        try {

            backgroundMode = typedArray.getInt(R.styleable.CView_backgroundMode, -1);


        } finally {
            typedArray.recycle();
        }

        applyStyle();
    }

    private void applyCardBackground(Integer color) {
        // When ThemeManager gives no color for the mode, the card keeps whatever background it
        // already has.
        if (color == null) {
            return;
        }
        setCardBackgroundColor(color);
    }

    @Override
    public void applyStyle() {
        applyCardBackground(ThemeManager.getThemeColor(backgroundMode, this));

    }
}
