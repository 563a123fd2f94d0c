/*
 * Replaces a range of text with a pill. getSize reports the pill's width so the line leaves room
 * for it, and draw fills a rectangle from the font's ascent to its descent, can outline it, and
 * then writes the text. The setters change the text, colour, size and shape; changes to text or
 * colour ask the attached view, if it still exists, to redraw. Measuring and drawing both borrow
 * the line's Paint and restore its text size, and draw also restores its colour and style, so the
 * text after the pill is unaffected.
 */
package p9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import java.lang.ref.WeakReference;

/**
 * Draws a short text, such as a subreddit name or a flair, in a coloured pill inside a line of
 * text. The text is black or white, whichever reads better on the background.
 */
public class InlineFlairSpan extends ReplacementSpan {

    private static final int DEFAULT_BACKGROUND = Color.GRAY;

    protected final Context context;
    protected final int mode;
    private String text = "";
    private int backgroundColor = DEFAULT_BACKGROUND;
    /**
     * Zero or less means the pill uses the line's own text size.
     */
    private int textSize;
    private boolean bordered;
    private boolean rounded;
    /**
     * Held weakly so the span does not keep a view alive; while it is null or cleared, the setters
     * trigger no redraw.
     */
    private WeakReference<View> viewRef;
    /**
     * Reused by each draw call instead of allocating a new rectangle.
     */
    private final RectF rect = new RectF();

    public InlineFlairSpan(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * A colour such as "#ff4500"; a missing or unreadable one gives grey.
     */
    public void setBackgroundColor(String color) {
        int parsed = DEFAULT_BACKGROUND;
        try {
            if (color != null && !color.isEmpty()) {
                parsed = Color.parseColor(color);
            }
        } catch (IllegalArgumentException ignored) {
        }
        this.backgroundColor = parsed;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setView(View view) {
        this.viewRef = new WeakReference<>(view);
    }

    private void invalidate() {
        View view = viewRef == null ? null : viewRef.get();
        if (view != null) {
            view.postInvalidate();
        }
    }

    private float padding(Paint paint) {
        // The padding on each side is a third of the text size: 30 px text gives 10 px on each
        // side, so the pill is 20 px wider than its text.
        return paint.getTextSize() / 3f;
    }

    @Override
    public int getSize(Paint paint, CharSequence source, int start, int end, Paint.FontMetricsInt fm) {
        float oldSize = paint.getTextSize();
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        // The padding is measured after the size override is applied, so it scales with the pill's
        // text and not with the surrounding line.
        int width = Math.round(paint.measureText(text) + 2 * padding(paint));
        if (fm != null) {
            // Fills in the line's font metrics at the pill's text size, so a larger textSize can
            // make the line taller.
            paint.getFontMetricsInt(fm);
        }
        paint.setTextSize(oldSize);
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence source, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
        float pad = padding(paint);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        rect.set(x, y + metrics.ascent, x + paint.measureText(text) + 2 * pad, y + metrics.descent);
        // When rounded, half the height is used as the corner radius, which makes each end a
        // semicircle.
        float radius = rounded ? rect.height() / 2f : 0f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radius, radius, paint);

        int textColor = ColorUtils.calculateLuminance(backgroundColor) > 0.5 ? Color.BLACK : Color.WHITE;
        if (bordered) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(textColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(textColor);
        // The text starts after the left padding, on baseline y, the same baseline the ascent and
        // descent of the rectangle were measured from.
        canvas.drawText(text, x + pad, y, paint);

        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
        paint.setStyle(oldStyle);
    }
}
