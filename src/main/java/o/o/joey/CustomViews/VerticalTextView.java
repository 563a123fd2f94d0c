/*
 * A text view drawn turned by 90 degrees and measured with width and height swapped. Bottom
 * vertical gravity selects the counterclockwise turn, and any other gravity selects the clockwise
 * one.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import o.o.joey.ConfigViews.CTextView;

public class VerticalTextView extends CTextView {

    final boolean rotate90;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);


        int gravity = getGravity();
        // The bottom bit is swapped for top while the horizontal bits are kept, and rotate90 false
        // selects the -90 rotation in draw.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK)
                == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            rotate90 = false;
        } else {
            rotate90 = true;
        }

    }

    @Override
    public void draw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Clockwise: shifting by width then rotating 90 puts the text origin at the top right.
        // Counterclockwise: shifting by height then rotating -90 puts it at the bottom left.
        if (rotate90) {
            canvas.translate(getWidth(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getHeight());
            canvas.rotate(-90);
        }

        // Padding is applied in the rotated frame, so it offsets along the text's own axes.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

        getLayout().draw(canvas);
        canvas.restore();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are passed swapped so the text is measured as if laid out horizontally, then
        // the result is swapped back. For example, text measuring 200 by 40 yields a view 40 wide
        // and 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
