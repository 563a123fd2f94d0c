/*
 * Tints menu and toolbar icons: on a light primary colour they become black, on a dark one white,
 * and a checked menu item takes the accent when one is given. A null colour leaves an icon as it
 * is.
 */
package utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.graphics.drawable.DrawableCompat;

import app.util5.ColorUtils;

/**
 * Tints toolbar icons so they read on the toolbar's primary colour. Checked menu items take the
 * accent instead.
 */
public class MenuTintUtils {

    public static void tintMenu(Activity activity, Menu menu, Integer primaryColor, Integer accentColor) {
        if (menu == null) {
            return;
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                // A checked item with no accent falls back to black or white; with no primary
                // colour either, the icon is left untinted.
                Integer color = item.isChecked() && accentColor != null ? accentColor : iconColorOn(primaryColor);
                item.setIcon(tint(icon, color));
            }
        }
    }

    /**
     * Returns a tinted copy; the given drawable is left as it is.
     */
    public static Drawable tintDrawable(Activity activity, Drawable drawable, Integer primaryColor, Integer accentColor) {
        if (drawable == null) {
            return null;
        }
        return tint(drawable, iconColorOn(primaryColor));
    }

    /**
     * Null for a null background, so tint returns the drawable unchanged.
     */
    private static Integer iconColorOn(Integer background) {
        if (background == null) {
            return null;
        }
        return ColorUtils.isLight(background) ? Color.BLACK : Color.WHITE;
    }

    private static Drawable tint(Drawable drawable, Integer color) {
        if (color == null) {
            return drawable;
        }
        // mutate comes before the tint so it does not spread to other drawables that share the
        // same state, such as the same icon shown elsewhere.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate()).mutate();
        DrawableCompat.setTint(wrapped, color);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with the tint.
        DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_IN);
        return wrapped;
    }
}
