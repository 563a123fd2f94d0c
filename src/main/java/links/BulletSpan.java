package links;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import app.util5.DisplayUtils;

/**
 * Draws a filled round bullet in the leading margin of the first line the span covers, and
 * reserves indent plus textGap pixels on every line it covers. The only constructor leaves colored
 * false, so the bullet uses the paint's current color.
 */
public class BulletSpan implements LeadingMarginSpan {

    public static final int BULLET_INDENT = DisplayUtils.dpToPx(25);
    int indent = BULLET_INDENT;
    private final boolean colored;
    private final int color;
    private final int textGap;
    private static final int BULLET_RADIUS = DisplayUtils.dpToPx(2);
    /**
     * Shared by all instances and built once, on first use, as a circle centred at the origin. It
     * is then translated into place on hardware-accelerated canvases.
     */
    private static Path circlePath = null;

    /**
     * Creates a bullet span with the given gap between the bullet and the text.
     *
     * @param textGap The gap width.
     */
    public BulletSpan(int textGap) {
        this.textGap = textGap;
        this.colored = false;
        this.color = 0;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return indent + textGap;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout l) {
        Spanned spanned = (Spanned) text;
        int spanStart = spanned.getSpanStart(this);
        // Draws only on the line where the span starts, so wrapped lines get the margin but no
        // bullet.
        if (spanStart == start) {
            Paint.Style style = p.getStyle();
            int oldcolor = 0;

            if (this.colored) {
                oldcolor = p.getColor();
                p.setColor(this.color);
            }

            // dir is 1 for left-to-right and -1 for right-to-left, so the offset always moves from
            // x toward the text.
            int cx = x + dir * indent;
            // The bullet's outer edge sits at the end of the indent. For example, with indent 25dp
            // and radius 2dp, the center is at 23dp.
            cx = cx - dir * BULLET_RADIUS;

            p.setStyle(Paint.Style.FILL);

            if (canvas.isHardwareAccelerated()) {
                if (circlePath == null) {
                    circlePath = new Path();

                    circlePath.addCircle(0.0f, 0.0f, BULLET_RADIUS, Path.Direction.CW);
                }

                canvas.save();
                // Centres the bullet vertically halfway between the line's top and bottom.
                canvas.translate(cx, (top + bottom) / 2.0f);
                canvas.drawPath(circlePath, p);
                canvas.restore();
            } else {
                canvas.drawCircle(cx, (top + bottom) / 2.0f, BULLET_RADIUS, p);
            }

            if (colored) {
                p.setColor(oldcolor);
            }


            // Restores the paint's style, so later text drawn with the same paint is unaffected.
            p.setStyle(style);
        }
    }


}
