package app.util5;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ui3.ImageMaskShape;

/**
 * Helper class for tinting menu icons.
 * Creates a LayerDrawable with background overlay and tinted foreground.
 */
public class MenuIconTinter {

    /**
     * Filters are cached per color so repeat calls get the same instance. The styled check below
     * compares filters by identity, so this reuse is what lets an already tinted icon be
     * recognized.
     */
    private static Map<Integer, ColorFilter> colorFilterCache = new ConcurrentHashMap<>();

    /**
     * Tints all menu item icons.
     * @param ctx Context
     * @param menu The menu to tint
     * @param backgroundColor Background overlay color
     * @param iconTintColor Main foreground icon color
     */
    public static void tintMenuIcons(Context ctx, Menu menu, int backgroundColor, int iconTintColor) {
        if (menu == null) return;
        
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            Drawable styledIcon = tintDrawable(ctx, icon, backgroundColor, iconTintColor);
            // Null icons and icons already styled with these colors come back as the same object,
            // so they are not set again.
            if (icon != styledIcon) {
                item.setIcon(styledIcon);
            }
        }
    }

    /**
     * Tints a drawable with a background overlay and a tinted foreground.
     * @param ctx Context
     * @param drawable The drawable to tint
     * @param backgroundColor Background overlay color
     * @param iconTintColor Main foreground icon color
     * @return The tinted drawable (LayerDrawable) or original if null/context is null
     */
    public static Drawable tintDrawable(Context ctx, Drawable drawable, int backgroundColor, int iconTintColor) {
        if (ctx == null || drawable == null) {
            return drawable;
        }

        ColorFilter iconFilter = colorFilterCache.get(iconTintColor);
        ColorFilter oldFilter = colorFilterCache.get(backgroundColor);
        if (iconFilter == null) {
            iconFilter = new PorterDuffColorFilter(iconTintColor, PorterDuff.Mode.SRC_ATOP);
            colorFilterCache.put(iconTintColor, iconFilter);
        }

        boolean shouldContinue = false;
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            // Only a two-layer drawable can be one this method built: the mask shape at index 0
            // and the tinted icon at index 1.
            if (layerDrawable.getNumberOfLayers() == 2) {
                Drawable firstLayer = layerDrawable.getDrawable(0);
                Drawable secondLayer = layerDrawable.getDrawable(1);

                // Check if the layer is already styled; otherwise restyle its foreground
                if (secondLayer.getColorFilter() == iconFilter && hasTintColor(firstLayer, backgroundColor)) {
                    shouldContinue = true;
                } else {
                    // A two-layer drawable styled with other colors is unwrapped to its
                    // foreground, so restyling replaces the old layers instead of nesting them.
                    drawable = secondLayer;
                }
            }
        }

        if (shouldContinue) {
            return drawable;
        }

        // Set color filter on the original drawable
        drawable.setColorFilter(iconFilter);

        // The background color is held in the mask shape's overlay, which hasTintColor reads back
        // on the next call.
        ColorDrawable backgroundDrawable = new ColorDrawable(backgroundColor);
        ImageMaskShape shape = new ImageMaskShape(ctx, drawable, drawable, backgroundDrawable, 2.0f);
        ShapeDrawable newShapeDrawable = new ShapeDrawable(shape);

        // Create layer drawable: background overlay + tinted foreground
        return new LayerDrawable(new Drawable[]{newShapeDrawable, drawable});
    }

    /**
     * Checks if a drawable has the specified tint color as a background overlay
     */
    private static boolean hasTintColor(Drawable drawable, int color) {
        // Anything but a ShapeDrawable with an ImageMaskShape and a ColorDrawable overlay counts
        // as unstyled.
        if (drawable instanceof ShapeDrawable) {
            Shape shape = ((ShapeDrawable) drawable).getShape();
            if (shape instanceof ImageMaskShape) {
                Drawable overlay = ((ImageMaskShape) shape).getOverlay();
                if (overlay instanceof ColorDrawable) {
                    return ((ColorDrawable) overlay).getColor() == color;
                }
            }
        }
        return false;
    }
}
