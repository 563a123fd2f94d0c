/*
 * Static helpers for colours, strings, dimensions and drawables; the methods with no Context
 * argument use MyApplication.getInstance(), which must exist first. getTintedDrawable chains
 * getDrawable with tintDrawable.
 */
package app.util5;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import o.o.joey.MyApplication;

public class ResourceUtils {
    public static int getColor(final int resourceId) {
        return resolveColor(MyApplication.getInstance(), resourceId);
    }

    /**
     * Resolves with the application context; format arguments fill the string's placeholders.
     */
    public static String getString(final int resourceId, final Object... formatArgs) {
        // With no arguments the plain getString is used, so a "%" in the text stays literal
        // instead of being treated as a format placeholder.
        if (formatArgs.length == 0) {
            return MyApplication.getInstance().getString(resourceId);
        }
        return MyApplication.getInstance().getString(resourceId, formatArgs);
    }

    public static int resolveColor(final Context context, final int resourceId) {
        return ContextCompat.getColor(context, resourceId);
    }

    public static float getDimension(final Context context, final int resId) {
        return context.getResources().getDimension(resId);
    }

    public static int getThemeDimensionPixelSize(final Context context, final int attrId) {
        // Reads the single attribute from the context's theme and falls back to 18 pixels when the
        // theme does not define it; the array is recycled before returning.
        TypedArray a = context.obtainStyledAttributes(new int[]{attrId});
        int dimenSize = a.getDimensionPixelSize(0, 18);
        a.recycle();
        return dimenSize;
    }

    public static Drawable getDrawable(final Context context, final int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }


    public static Drawable tintDrawable(final Drawable drawable, final int color) {
        // Changes and returns the same drawable; SRC_ATOP paints the colour only over the
        // drawable's existing pixels, keeping its alpha.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static Drawable getTintedDrawable(final Context context, final int drawableResId,
                                             final int color) {
        final Drawable drawable = getDrawable(context, drawableResId);
        return tintDrawable(drawable, color);
    }
}
