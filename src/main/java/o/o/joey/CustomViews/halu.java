/*
 * Each draw renders the image into an offscreen bitmap and takes that bitmap's alpha with an outer
 * blur as the halo shape. It then paints the halo in the halo colour and draws the image on top.
 * Both bitmaps are created anew and freed on every draw.
 */
package o.o.joey.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util5.DisplayUtils;

/**
 * An image with a blurred halo of one colour around its shape, like a text shadow layer, so it
 * stays readable over a picture. No halo until setHaloColor is called.
 */
public class halu extends ImageView {
    /**
     * A boxed Integer, so null can mean that no halo colour has been set.
     */
    private Integer haloColor;

    public halu(Context context) {
        super(context);
    }

    public halu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public halu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHaloColor(int color) {
        haloColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Falls back to a plain draw when there is no colour or no image, and when the view has no
        // size, since a bitmap cannot be created with a zero side.
        if (haloColor == null || getDrawable() == null || getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        super.onDraw(new Canvas(image));
        Paint blur = new Paint();
        blur.setMaskFilter(new BlurMaskFilter(DisplayUtils.dpToPx(4), BlurMaskFilter.Blur.OUTER));
        int[] offset = new int[2];
        // The outer blur spreads past the image, so offset receives the halo's position relative
        // to the image, usually negative, and the halo is drawn there.
        Bitmap halo = image.extractAlpha(blur, offset);
        Paint paint = new Paint();
        paint.setColor(haloColor);
        canvas.drawBitmap(halo, offset[0], offset[1], paint);
        canvas.drawBitmap(image, 0, 0, null);
        halo.recycle();
        image.recycle();
    }
}
