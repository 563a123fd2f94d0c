package links;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import app.util5.DisplayUtils;

/**
 * Draws a "number." label such as "3." in the leading margin of the first line the span covers.
 * The margin reported to layout grows to fit a label wider than the default indent.
 */
public class NumberedSpan implements LeadingMarginSpan {

    public static final int NUMBER_INDENT = DisplayUtils.dpToPx(25);
    int numberWidth = NUMBER_INDENT;
    private final int textGap;
    private final String bullet;

    public NumberedSpan(int textGap, int number) {
        this.textGap = textGap;

        bullet = Integer.toString(number) + ".";

    }

    @Override
    public int getLeadingMargin(boolean first) {
        return numberWidth + textGap;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
        Spanned spanned = (Spanned) text;
        int spanStart = spanned.getSpanStart(this);
        if (spanStart == start) {
            Paint.Style style = paint.getStyle();

            int bulletWidth = (int) paint.measureText(bullet);
            // getLeadingMargin returns numberWidth, so once a label is wider than NUMBER_INDENT,
            // later layouts reserve the wider margin.
            numberWidth = Math.max(bulletWidth, NUMBER_INDENT);

            paint.setStyle(Paint.Style.FILL);

            // The label's start lands so that its end is at x+numberWidth. If numberWidth is 60px
            // and the label measures 20px, drawing starts at x+40.
            int right = x + numberWidth - bulletWidth; // right-aligned within its margin
            // Hardware canvases and others both draw on the text baseline.
            if (canvas.isHardwareAccelerated()) {
                canvas.save();
                // Shifts the label one pixel in the paragraph direction.
                canvas.drawText(bullet, right + dir, baseline, paint);
                canvas.restore();
            } else {
                canvas.drawText(bullet, right + dir, baseline, paint);
            }
            paint.setStyle(style);
        }
    }
}
