// Stand-in for AutoFitTextView's AutoResizeTextView: shrinks the text size until the text fits the view, down to a minimum size.
package com.lb.auto_fit_textview;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private final TextPaint measurePaint = new TextPaint();
    private float maxTextSize;
    private float minTextSize;
    private boolean fitting;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    /**
     * The smallest size, in pixels, that the text shrinks to.
     */
    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        fitText();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!fitting) {
            maxTextSize = getTextSize();
            fitText();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            fitText();
        }
    }

    private void fitText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (maxTextSize <= 0 || width <= 0 || text == null || text.length() == 0) {
            return;
        }
        float low = Math.min(minTextSize, maxTextSize);
        float high = maxTextSize;
        float size = high;
        if (!fits(text, high, width, height)) {
            size = low;
            while (high - low > 0.5f) {
                float middle = (low + high) / 2f;
                if (fits(text, middle, width, height)) {
                    size = middle;
                    low = middle;
                } else {
                    high = middle;
                }
            }
        }
        if (size != getTextSize()) {
            fitting = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            fitting = false;
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        measurePaint.set(getPaint());
        measurePaint.setTextSize(size);
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), measurePaint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        if (getMaxLines() > 0 && layout.getLineCount() > getMaxLines()) {
            return false;
        }
        return height <= 0 || layout.getHeight() <= height;
    }
}
