/*
 * Static helpers that look up strings, colors, dimensions and drawables through either the
 * application instance or a given Context, and tint drawables with a color filter.
 * getTintedDrawable chains getDrawable and tintDrawable.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import o.o.joey.MyApplication;

public class ResourceUtils {

    /**
     * Resolves through the application instance, so no Context has to be passed in.
     */
    public static int getDefaultColor(int id) {
        return getColor(MyApplication.getInstance(), id);
    }

    /**
     * Resolves with the application context; format arguments fill the string's placeholders.
     */
    public static String getString(int id, Object... formatArgs) {
        // With no arguments the plain lookup is used, so the text comes back unformatted and a
        // literal percent sign is left as is.
        if (formatArgs.length == 0) {
            return MyApplication.getInstance().getString(id);
        }
        return MyApplication.getInstance().getString(id, formatArgs);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static float getDimension(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    public static int getThemeDimensionPixelSize(Context context, int attrId) {
        // Obtain styled attributes for the given attribute ID
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attrId});

        // Retrieve the dimension pixel size for the first attribute
        int dimensionPixelSize = typedArray.getDimensionPixelSize(0, 18);

        // Recycle the typed array
        typedArray.recycle();

        return dimensionPixelSize;
    }

    //won't tint
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static Drawable tintDrawable(Drawable d, int color) {
        // Changes the given drawable in place and returns that same object; SRC_ATOP paints the
        // color over its non-transparent pixels and keeps their alpha.
        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return d;
    }
    public static Drawable getTintedDrawable(Context context, int id, int color) {
        Drawable d = getDrawable(context, id);
        return tintDrawable(d, color);
    }
}
