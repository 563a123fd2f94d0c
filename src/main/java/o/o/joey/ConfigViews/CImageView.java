/*
 * Image view tinted by a color filter and given a background color, each chosen by a theme color
 * mode read from XML at construction. applyStyle resolves both modes through ThemeManager whenever
 * it is called, so the same view can be re-themed.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import theme.Themeable;

import o.o.joey.R;

import theme.ThemeManager;

public class CImageView extends AppCompatImageView implements Themeable {
    private int colorFilterMode = -1;
    private int backgroundMode = -1;

    /**
     * Without attributes both modes stay -1 and nothing is applied at construction.
     */
    public CImageView(Context context) {
        super(context);
    }

    public CImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.CImageView, 0, 0);

        try {

            colorFilterMode = typedArray.getInt(R.styleable.CImageView_colorFilterMode, -1);
            backgroundMode = typedArray.getInt(R.styleable.CImageView_backgroundMode, -1);

        } finally {
            typedArray.recycle();
        }


        applyStyle();
    }

    private void applyBackgroundColor(@Nullable Integer color) {
        if (color == null)
            return;
        setBackgroundColor(color);
    }


    private void applyColorFilter(@Nullable Integer color) {
        if (color == null)
            return;
        // setColorFilter(int) tints the drawable with this color in SRC_ATOP mode.
        setColorFilter(color);
    }


    @Override
    public void applyStyle() {
        // A null color for either mode leaves that property as it was.
        applyColorFilter(ThemeManager.getThemeColor(colorFilterMode, this));
        applyBackgroundColor(ThemeManager.getThemeColor(backgroundMode, this));
    }
}
