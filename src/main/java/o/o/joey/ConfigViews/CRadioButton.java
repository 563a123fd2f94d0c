/*
 * Creates a ViewStyler from the radio button's attributes and runs it once the button is
 * constructed. applyStyle runs it again on each later call.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import theme.Themeable;

import app.styling.ViewStyler;

/**
 * Radio button whose look comes from the ViewStyler built from its XML attributes.
 */
public class CRadioButton extends AppCompatRadioButton implements Themeable {
    private ViewStyler styler;

    /**
     * Without attributes the styler is never created, so applyStyle has no effect.
     */
    public CRadioButton(Context context) {
        super(context);
    }

    public CRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyler(attrs);
    }

    public CRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
