/*
 * Draws an outlined badge. getSize and draw both measure the text with the span's typeface, so the
 * reserved width matches what is drawn. draw strokes a rounded rectangle over the full line
 * height, then draws the text inset by the padding. Every paint setting it changes is restored
 * before it returns, because the layout reuses that paint.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

import app.util5.DisplayUtils;

/**
 * Draws its text in an outlined rounded box, like a count tag: the outline in the border colour
 * and the text in the text colour, optionally in its own typeface.
 */
public class ColorTextSpan extends ReplacementSpan {
    private final int borderColor;
    private final int textColor;
    private final Typeface typeface;
    private final int padding = DisplayUtils.dpToPx(2);
    private final int cornerRadius = DisplayUtils.dpToPx(3);
    /**
     * The outline width is about 1 dp. Half of it is used as the inset in draw.
     */
    private final int strokeWidth = DisplayUtils.dpToPx(1);

    public ColorTextSpan(int borderColor, int textColor, Context context) {
        this(borderColor, textColor, context, null);
    }

    /**
     * The context is kept for callers; sizes come from the display density.
     */
    public ColorTextSpan(int borderColor, int textColor, Context context, Typeface typeface) {
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.typeface = typeface;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The typeface is switched only for the measurement and then put back, so measuring leaves
        // the caller's paint unchanged.
        Typeface old = paint.getTypeface();
        applyTypeface(paint);
        int width = Math.round(paint.measureText(text, start, end)) + 2 * padding;
        paint.setTypeface(old);
        // Metrics are read after the typeface is restored. As a result the line height follows the
        // surrounding text, not the span's typeface.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        Typeface oldTypeface = paint.getTypeface();
        Paint.Style oldStyle = paint.getStyle();
        float oldStrokeWidth = paint.getStrokeWidth();
        applyTypeface(paint);
        float width = paint.measureText(text, start, end) + 2 * padding;
        // A stroke is centred on the rectangle's edge, so the rectangle is pulled in by half the
        // stroke to keep the outline inside the reserved width. With a 2 px stroke, each side
        // moves in by 1 px.
        float inset = strokeWidth / 2f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(borderColor);
        canvas.drawRoundRect(new RectF(x + inset, top + inset, x + width - inset, bottom - inset), cornerRadius, cornerRadius, paint);
        // Fill style and stroke width are restored before the text is drawn, so the text is filled
        // and not outlined.
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(oldColor);
        // The typeface is restored last, because the text above had to be drawn in the span's own
        // typeface.
        paint.setTypeface(oldTypeface);
    }

    private void applyTypeface(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
