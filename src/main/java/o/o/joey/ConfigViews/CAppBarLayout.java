/*
 * App bar that can draw a one-pixel divider along its bottom edge in the current theme's tint
 * color. The showDivider flag is read once from the XML attributes, and applyStyle does nothing,
 * so a theme change shows up through the color lookup made on every draw.
 */
package o.o.joey.ConfigViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import theme.ThemeCache;

import theme.Themeable;

import com.google.android.material.appbar.AppBarLayout;

import o.o.joey.R;

public class CAppBarLayout extends AppBarLayout implements Themeable {
    private boolean showDivider;


    /**
     * Built from code with no attributes, showDivider keeps its default of false, so no divider is
     * drawn.
     */
    public CAppBarLayout(Context context) {
        super(context);
    }

    public CAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public CAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attributeSet) {

        final TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.CAppBarLayout, 0, 0);

        try {
            // Defaults to true when the XML leaves the attribute out.
            showDivider = typedArray.getBoolean(R.styleable.CAppBarLayout_showDivider, true);
        } finally {
            typedArray.recycle();
        }


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (showDivider) {
            Paint paint = new Paint();
            paint.setColor(ThemeCache.getThemeForView(this).getTintColor());
            paint.setStrokeWidth(0);
            // Drawn after the children so it sits on top of them. The y value is height minus one,
            // which is the last pixel row, and a stroke width of 0 gives a hairline.
            canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
        }
    }

    @Override
    public void applyStyle() {

    }
}
