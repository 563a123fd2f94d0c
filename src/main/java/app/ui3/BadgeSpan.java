/*
 * Draws a badge that replaces its text. getSize reserves the text width plus padding on both
 * sides. draw fills a rounded box of that width across the line from top to bottom, then draws the
 * text inset by the padding on the baseline.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.core.content.ContextCompat;

import app.util5.DisplayUtils;
import o.o.joey.MyApplication;

/**
 * Draws its text on a filled rounded box, like the NSFW and OC tags. Both colours are resource
 * ids; a null context resolves them through the application.
 */
public class BadgeSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int textColor;
    /**
     * This padding applies on each side, and the size is fixed when the span is created.
     */
    private final int padding = DisplayUtils.dpToPx(2);
    private final int cornerRadius = DisplayUtils.dpToPx(3);

    public BadgeSpan(Context context, int backgroundColorRes, int textColorRes) {
        Context c = context != null ? context : MyApplication.getInstance();
        this.backgroundColor = ContextCompat.getColor(c, backgroundColorRes);
        this.textColor = ContextCompat.getColor(c, textColorRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Filling fm with the paint's own metrics keeps the line height the same as for plain
            // text.
            paint.getFontMetricsInt(fm);
        }
        // For example, text 40.4 px wide with a 4 px padding gives 40 + 8 = 48 px.
        return Math.round(paint.measureText(text, start, end)) + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The paint is shared with the rest of the line, so its colour is put back after drawing.
        int oldColor = paint.getColor();
        float width = paint.measureText(text, start, end) + 2 * padding;
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), cornerRadius, cornerRadius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(oldColor);
    }
}
