/*
 * Serves both as a leading-margin span and as a line-background span. The margin reserves room for
 * the stripe plus the gap on every line, the margin callback paints the stripe, and the background
 * callback fills the full width of each line. Sizes are converted from dp to pixels once, in the
 * constructor.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.text.style.LineBackgroundSpan;

import app.util5.DisplayUtils;

/**
 * A block quote: a background behind the quoted lines and a stripe at their leading edge, with a
 * gap before the text. The stripe width and the gap are in dp.
 */
public class QuoteBlockSpan implements LeadingMarginSpan, LineBackgroundSpan {
    private final int backgroundColor;
    private final int stripeColor;
    private final int stripeWidth;
    private final int gap;

    public QuoteBlockSpan(int backgroundColor, int stripeColor, int stripeWidth, int gap) {
        this.backgroundColor = backgroundColor;
        this.stripeColor = stripeColor;
        this.stripeWidth = DisplayUtils.dpToPx(stripeWidth);
        this.gap = DisplayUtils.dpToPx(gap);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The first line and wrapped lines get the same margin, so every line of the quote stays
        // aligned.
        return stripeWidth + gap;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        Paint.Style oldStyle = paint.getStyle();
        int oldColor = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stripeColor);
        // dir is 1 for left-to-right text and -1 for right-to-left, so edge lies on the text side
        // of x. min and max order the rectangle either way: x = 100, dir = -1 and width 4 give 96
        // to 100.
        int edge = x + dir * stripeWidth;
        canvas.drawRect(Math.min(x, edge), top, Math.max(x, edge), bottom, paint);
        paint.setStyle(oldStyle);
        paint.setColor(oldColor);
    }

    @Override
    public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom,
                               CharSequence text, int start, int end, int lineNumber) {
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        canvas.drawRect(left, top, right, bottom, paint);
        // Only the colour changed here, so only the colour is restored.
        paint.setColor(oldColor);
    }
}
