/*
 * Paints a rounded box behind the visible text of each line a span covers. Trailing whitespace is
 * trimmed before measuring, and the box is grown by the padding on every side. Radius and padding
 * are turned from dp to pixels once, in the constructor.
 */
package app.ui3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.LineBackgroundSpan;

import app.util5.DisplayUtils;

/**
 * Paints a rounded background behind the text of each line it covers, grown by the given padding.
 * The radius and the padding are in dp.
 */
public class PaddedBackgroundSpan implements LineBackgroundSpan {
    private final int cornerRadius;
    private final int backgroundColor;
    private final int horizontalPadding;
    private final int verticalPadding;

    public PaddedBackgroundSpan(int cornerRadius, int backgroundColor, int horizontalPadding, int verticalPadding) {
        this.cornerRadius = DisplayUtils.dpToPx(cornerRadius);
        this.backgroundColor = backgroundColor;
        this.horizontalPadding = DisplayUtils.dpToPx(horizontalPadding);
        this.verticalPadding = DisplayUtils.dpToPx(verticalPadding);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        // Trailing spaces and the line break are dropped so the box ends at the last visible
        // character. For the line "abc \n", only "abc" is measured.
        int lineEnd = end;
        while (lineEnd > start && Character.isWhitespace(text.charAt(lineEnd - 1))) {
            lineEnd--;
        }
        // A line of only whitespace gets no box at all.
        if (lineEnd <= start) {
            return;
        }
        // The width is measured with the line's paint from the start of the line. The box begins
        // at the line's left edge, then reaches out by the padding on both sides and above and
        // below the line bounds.
        float width = paint.measureText(text, start, lineEnd);
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(new RectF(left - horizontalPadding, top - verticalPadding,
                left + width + horizontalPadding, bottom + verticalPadding), cornerRadius, cornerRadius, paint);
        // The colour is put back because the same paint draws the text afterwards.
        paint.setColor(oldColor);
    }
}
