// Stand-in for PinLockView's IndicatorDots: a row of dots, one filled for each digit entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {
    private int dotColor = 0xFF9E9E9E;
    private int filled;

    public IndicatorDots(Context context) {
        this(context, null);
    }

    /**
     * XML attributes such as dot size, spacing, drawables and indicator type are ignored in this
     * stub, whereas the library's IndicatorDots reads them.
     */
    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    void setPinLength(int pinLength) {
        removeAllViews();
        int size = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(new View(getContext()), params);
        }
        updateDots(filled);
    }

    void setDotColor(int color) {
        dotColor = color;
        updateDots(filled);
    }

    void updateDots(int filled) {
        this.filled = filled;
        int stroke = (int) (1.5f * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(stroke, dotColor);
            dot.setColor(i < filled ? dotColor : 0);
            getChildAt(i).setBackground(dot);
        }
    }
}
