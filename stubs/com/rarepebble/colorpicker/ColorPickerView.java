// Stand-in for the rarepebble HSV-alpha colour picker: a saturation/value square, a hue bar, an alpha bar and a preview, drawn and touched in one view.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * This view draws the whole picker itself and has no hex text field. The rarepebble library builds
 * its picker from child views, including a hue-saturation wheel, a value slider and a hex entry
 * field.
 */
public class ColorPickerView extends View {
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    private final ObservableColor observableColor = new ObservableColor(Color.BLACK);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF svRect = new RectF();
    private final RectF hueRect = new RectF();
    private final RectF alphaRect = new RectF();
    private final RectF previewRect = new RectF();
    private final float density;
    private boolean alphaShown = true;
    private RectF touchedArea;

    public ColorPickerView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(2 * density);
        observableColor.addObserver(new ColorObserver() {
            @Override
            public void updateColor(ObservableColor color) {
                invalidate();
            }
        });
    }

    public int getColor() {
        return observableColor.getColor();
    }

    public void setColor(int color) {
        observableColor.set(color);
    }

    public void showAlpha(boolean show) {
        alphaShown = show;
        if (!show) {
            observableColor.setAlpha(0xFF);
        }
        layoutAreas(getWidth(), getHeight());
        requestLayout();
    }

    public void addColorObserver(ColorObserver observer) {
        observableColor.addObserver(observer);
    }

    private float barHeight() {
        return 32 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (300 * density) : MeasureSpec.getSize(widthMeasureSpec);
        float gap = 12 * density;
        float height = width * 0.6f + gap + barHeight() + (alphaShown ? gap + barHeight() : 0) + gap + barHeight();
        setMeasuredDimension(width, resolveSize((int) height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        layoutAreas(w, h);
    }

    private void layoutAreas(int w, int h) {
        float gap = 12 * density;
        float left = getPaddingLeft() + gap;
        float right = w - getPaddingRight() - gap;
        float top = getPaddingTop();
        float bottom = h - getPaddingBottom();
        float bars = barHeight() * (alphaShown ? 3 : 2) + gap * (alphaShown ? 3 : 2);
        svRect.set(left, top, right, Math.max(top + gap, bottom - bars));
        hueRect.set(left, svRect.bottom + gap, right, svRect.bottom + gap + barHeight());
        float next = hueRect.bottom;
        if (alphaShown) {
            alphaRect.set(left, next + gap, right, next + gap + barHeight());
            next = alphaRect.bottom;
        } else {
            alphaRect.setEmpty();
        }
        previewRect.set(left, next + gap, right, next + gap + barHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int hueColor = Color.HSVToColor(new float[]{observableColor.hue(), 1f, 1f});
        paint.setShader(new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(svRect, paint);
        paint.setShader(new LinearGradient(hueRect.left, 0, hueRect.right, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(hueRect, paint);
        int opaque = observableColor.getColor() | 0xFF000000;
        if (alphaShown) {
            paint.setShader(null);
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(alphaRect, paint);
            paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, opaque & 0x00FFFFFF, opaque, Shader.TileMode.CLAMP));
            canvas.drawRect(alphaRect, paint);
        }
        paint.setShader(null);
        paint.setColor(observableColor.getColor());
        canvas.drawRect(previewRect, paint);

        markerPaint.setColor(observableColor.value() > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(svRect.left + observableColor.saturation() * svRect.width(),
                svRect.top + (1f - observableColor.value()) * svRect.height(), 8 * density, markerPaint);
        markerPaint.setColor(Color.BLACK);
        float hueX = hueRect.left + observableColor.hue() / 360f * hueRect.width();
        canvas.drawLine(hueX, hueRect.top, hueX, hueRect.bottom, markerPaint);
        if (alphaShown) {
            float alphaX = alphaRect.left + observableColor.alpha() / 255f * alphaRect.width();
            canvas.drawLine(alphaX, alphaRect.top, alphaX, alphaRect.bottom, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchedArea = svRect.contains(x, y) ? svRect : hueRect.contains(x, y) ? hueRect
                        : alphaShown && alphaRect.contains(x, y) ? alphaRect : null;
                if (touchedArea == null) {
                    return false;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                touchedArea = null;
                return true;
        }
        if (touchedArea == null) {
            return false;
        }
        float fractionX = Math.max(0f, Math.min(1f, (x - touchedArea.left) / touchedArea.width()));
        if (touchedArea == svRect) {
            float fractionY = Math.max(0f, Math.min(1f, (y - svRect.top) / svRect.height()));
            observableColor.setSaturationValue(fractionX, 1f - fractionY);
        } else if (touchedArea == hueRect) {
            observableColor.setHue(fractionX * 360f);
        } else {
            observableColor.setAlpha(Math.round(fractionX * 255));
        }
        return true;
    }
}
