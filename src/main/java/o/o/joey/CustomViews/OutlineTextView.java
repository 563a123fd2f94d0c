package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util5.ColorUtils;
import app.util5.DisplayUtils;
import theme.Themeable;

/**
 * Text drawn with an outline, so it stays readable over images. The outline is dark behind light
 * text and light behind dark text; applyStyle picks it again from the current text colour.
 */
public class OutlineTextView extends AppCompatTextView implements Themeable {
    private final float outlineWidth = DisplayUtils.dpToPx(2);
    private int outlineColor = Color.BLACK;
    private boolean drawingOutline;

    public OutlineTextView(Context context) {
        super(context);
        applyStyle();
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public OutlineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    @Override
    public void applyStyle() {
        outlineColor = ColorUtils.isLight(getCurrentTextColor()) ? Color.BLACK : Color.WHITE;
        invalidate();
    }

    @Override
    public void invalidate() {
        // Setting the text colour for the outline pass invalidates the view; that must not loop.
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        drawingOutline = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(outlineWidth);
        setTextColor(outlineColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColor);
        drawingOutline = false;
        super.onDraw(canvas);
    }
}
