/*
 * Produces a darkened, blurred bitmap from a bitmap or from a rendered View, using RenderScript's
 * intrinsic blur. blurView draws the view into a new bitmap and passes it to blurBitmap, which
 * shrinks it, blurs it and then tints the result.
 */
package app.visual;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;

public class BlurUtil {
    public static Bitmap blurBitmap(Context context, Bitmap origin) {
        // This is a scale factor, not a blur radius: a 1080x1920 source becomes 216x384, so the
        // blur below runs on far fewer pixels and covers a wider share of the original.
        final float radius = 0.2f;
        int width = Math.round(origin.getWidth() * radius);
        int height = Math.round(origin.getHeight() * radius);

        Bitmap download = Bitmap.createScaledBitmap(origin, width, height, false);
        Bitmap blurred = Bitmap.createBitmap(download);
        RenderScript rs = RenderScript.create(context);
        // U8_4 expects four 8-bit channels per pixel, which matches ARGB_8888 bitmaps.
        ScriptIntrinsicBlur intrinsic =
                ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        Allocation input = Allocation.createFromBitmap(rs, download);
        Allocation output = Allocation.createFromBitmap(rs, blurred);

        intrinsic.setRadius(6.0f);
        intrinsic.setInput(input);
        intrinsic.forEach(output);
        output.copyTo(blurred);
        // The RenderScript objects are released only after the result has been copied back into
        // blurred.
        input.destroy();
        output.destroy();
        intrinsic.destroy();
        rs.destroy();
        return applyTint(blurred);
    }

    public static Bitmap blurView(View view) {
        Bitmap bmp = captureView(view);
        return blurBitmap(view.getContext(), bmp);
    }

    private static Bitmap applyTint(Bitmap origin) {
        Canvas c = new Canvas(origin);

        Paint tint = new Paint(0xFF000000);
        // Multiplies each RGB channel by 0xAA/0xFF with no offset, so 255 becomes 170 and the
        // image is darkened to about two thirds; the bitmap is then drawn back onto itself.
        tint.setColorFilter(new LightingColorFilter(0xAAAAAA, 0));
        c.drawBitmap(origin, new Matrix(), tint);
        return origin;
    }

    private static Bitmap captureView(View view) {
        // The view must already have a nonzero size, because createBitmap rejects a zero width or
        // height.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        view.draw(c);
        return screenshot;
    }
}
