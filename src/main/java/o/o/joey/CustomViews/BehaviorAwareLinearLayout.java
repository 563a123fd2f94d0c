/*
 * Linear layout that can be slid by AwareScrollingViewBehavior, because it implements
 * BehaviorAware. It can also draw a thin line in the theme's accent color along its top edge,
 * controlled by the showTopLine XML attribute.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import theme.ThemeCache;

import o.o.joey.ConfigViews.CLinearLayout;

import o.o.joey.R;

import u9.BehaviorAware;

public class BehaviorAwareLinearLayout extends CLinearLayout implements BehaviorAware {

    private boolean showTopLine;

    public BehaviorAwareLinearLayout(final Context context) {
        // Built from code no attributes are read, so showTopLine keeps Java's default of false and
        // no line is drawn.
        super(context);
    }

    public BehaviorAwareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public BehaviorAwareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(final AttributeSet attributeSet) {
        TypedArray typedArray =
                getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.BehaviorAwareLinearLayout, 0, 0);
        try {
            // It defaults to true when the XML omits it.
            showTopLine = typedArray.getBoolean(R.styleable.BehaviorAwareLinearLayout_showTopLine, true);
        } finally {
            typedArray.recycle();
        }
    }


    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The line is drawn after the children, so it sits on top of them.
        super.dispatchDraw(canvas);
        if (showTopLine) {
            Paint paint = new Paint();
            paint.setColor(ThemeCache.getThemeForView(this).getAccentColor().intValue());
            // A stroke width of 0 draws a hairline one pixel wide at any scale.
            paint.setStrokeWidth(0);
            canvas.drawLine(0, 0, getWidth(), 0, paint);
        }
    }
}
