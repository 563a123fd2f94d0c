/*
 * A Shape that draws a precomputed bitmap: the overlay drawable, cut to a silhouette made by
 * stamping the shadow drawable at eight offsets around its origin. onResize builds that bitmap at
 * the size drawable's intrinsic size, along with a matrix that fits it into the shape's bounds.
 * draw only blits the bitmap, so nothing appears until onResize has run with usable sizes.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.Shape;

public class ImageMaskShape extends Shape {

    /**
     * sizeDrawable only supplies the bitmap's dimensions and is never drawn. The shadow stamps use
     * the shadow drawable's own intrinsic size.
     */
    Drawable overlayDrawable, sizeDrawable, shadowDrawable;
    Context context;
    float shadowOffset;
    Bitmap maskBitmap;
    Matrix matrix = new Matrix();

    public ImageMaskShape(Context context, Drawable sizeDrawable, Drawable shadowBitmap, Drawable overlayDrawable, float shadowOffset) {
        super();
        this.context = context;
        this.sizeDrawable = sizeDrawable;
        this.shadowDrawable = shadowBitmap;
        this.overlayDrawable = overlayDrawable;
        this.shadowOffset = shadowOffset;
    }

    public Drawable getOverlay() {
        return overlayDrawable;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        //will draw a bitmap on transparent canvas
        if (maskBitmap != null && matrix != null)
            canvas.drawBitmap(maskBitmap, matrix, null);
    }

    @Override
    protected void onResize(float w, float h) {
        // The early returns keep any earlier maskBitmap and matrix. So a resize without a size
        // drawable, or with a zero intrinsic size, draws the last mask, or nothing if no mask was
        // built yet.
        if (sizeDrawable == null)
            return;
        int resizedDrawableWidth = sizeDrawable.getIntrinsicWidth();
        int resizedDrawableHeight = sizeDrawable.getIntrinsicHeight();

        if (resizedDrawableWidth <= 0 || resizedDrawableHeight <= 0)
            return;

        //fit canvas with drawable with proper scaling
        sizeDrawable.setBounds(0, 0, resizedDrawableWidth, resizedDrawableHeight);
        shadowDrawable.setBounds(0, 0, resizedDrawableWidth, resizedDrawableHeight);
        overlayDrawable.setBounds(0, 0, resizedDrawableWidth, resizedDrawableHeight);

        RectF src = new RectF(0, 0, resizedDrawableWidth, resizedDrawableHeight);
        RectF dst = new RectF(0, 0, w, h);

        // CENTER keeps the aspect ratio. A 100 by 50 drawable in a 200 by 200 shape scales by
        // min(2, 4) = 2 to 200 by 100, and is shifted 50 down to sit centred.
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        //Create Paint keeping DST_IN compositing rule
        Paint maskPaint = new Paint();
        // The layer saved with this paint is merged onto the overlay with DST_IN at restore.
        // Overlay pixels survive only where the stamped shadows have alpha, scaled by that alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        //Create empty canvas with resized size
        maskBitmap = Bitmap.createBitmap(resizedDrawableWidth, resizedDrawableHeight, Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(maskBitmap);

        //Draw drawable to bitmap/canvas
        overlayDrawable.draw(tempCanvas);

        //Draw bitmp using mask paint
        tempCanvas.saveLayer(null, maskPaint, Canvas.ALL_SAVE_FLAG);
        // The cast truncates toward zero: 2.7 becomes 2. Any offset under 1 puts all eight stamps
        // on the origin.
        int pixel = (int) shadowOffset;

        // The order is four diagonal offsets, then two horizontal, then two vertical. Their union
        // widens the shadow's shape by pixel in every direction.
        shadowDrawable.setBounds(pixel, pixel, shadowDrawable.getIntrinsicWidth() + pixel, shadowDrawable.getIntrinsicHeight() + pixel);
        shadowDrawable.draw(tempCanvas);
        shadowDrawable.setBounds(-pixel, -pixel, shadowDrawable.getIntrinsicWidth() - pixel, shadowDrawable.getIntrinsicHeight() - pixel);
        shadowDrawable.draw(tempCanvas);
        shadowDrawable.setBounds(-pixel, pixel, shadowDrawable.getIntrinsicWidth() - pixel, shadowDrawable.getIntrinsicHeight() + pixel);
        shadowDrawable.draw(tempCanvas);
        shadowDrawable.setBounds(pixel, -pixel, shadowDrawable.getIntrinsicWidth() + pixel, shadowDrawable.getIntrinsicHeight() - pixel);
        shadowDrawable.draw(tempCanvas);

        shadowDrawable.setBounds(pixel, 0, shadowDrawable.getIntrinsicWidth() + pixel, shadowDrawable.getIntrinsicHeight() + 0);
        shadowDrawable.draw(tempCanvas);
        shadowDrawable.setBounds(-pixel, 0, shadowDrawable.getIntrinsicWidth() - pixel, shadowDrawable.getIntrinsicHeight() - 0);
        shadowDrawable.draw(tempCanvas);

        shadowDrawable.setBounds(0, pixel, shadowDrawable.getIntrinsicWidth() - 0, shadowDrawable.getIntrinsicHeight() + pixel);
        shadowDrawable.draw(tempCanvas);
        shadowDrawable.setBounds(0, -pixel, shadowDrawable.getIntrinsicWidth() + 0, shadowDrawable.getIntrinsicHeight() - pixel);
        shadowDrawable.draw(tempCanvas);

        // Bounds return to the unshifted intrinsic rect after stamping.
        shadowDrawable.setBounds(0, 0, shadowDrawable.getIntrinsicWidth(), shadowDrawable.getIntrinsicHeight());

        tempCanvas.restore();
    }
}
