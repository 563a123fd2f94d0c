/*
 * Applies system-window insets to views by hand as padding. Each apply method turns off
 * fitsSystemWindows and posts a Runnable that reads the root window insets later. The post is
 * needed because getRootWindowInsets returns null for a view that is not yet attached. Top padding
 * uses the system-window top inset, while the bottom and vertical variants use only display-cutout
 * safe insets. needsLegacyInsets limits the top-inset path to releases before Android R.
 */
package app.feed3;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class InsetsUtils {


    public static void applyLegacyInsets(View view) {
        if (needsLegacyInsets()) {
            applyTopInset(view);
        }
    }

    /**
     * setPadding replaces all four sides, so left, right and bottom padding from the layout become
     * 0.
     */
    public static void applyTopInset(final View view) {
        if (view == null) {
            return;
        }
        view.setFitsSystemWindows(false);
        view.post(new Runnable() {
            @Override
            public void run() {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                if (insets != null) {
                    view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
                }
            }
        });
    }

    public static void applyBottomInset(final View view) {
        if (view == null) {
            return;
        }
        view.setFitsSystemWindows(false);
        view.post(new Runnable() {
            @Override
            public void run() {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                if (insets != null) {
                    // Without a display cutout, getDisplayCutout returns null and the view's
                    // padding is left untouched.
                    DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        view.setPadding(0, 0, 0, displayCutout.getSafeInsetBottom());
                    }
                }
            }
        });
    }

    public static void applyVerticalInsets(final View view) {
        if (view == null) {
            return;
        }
        view.setFitsSystemWindows(false);
        view.post(new Runnable() {
            @Override
            public void run() {
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                if (insets != null) {
                    DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
                    if (displayCutout != null) {
                        view.setPadding(0, displayCutout.getSafeInsetTop(), 0, displayCutout.getSafeInsetBottom());
                    }
                }
            }
        });
    }

    public static boolean isROrNewer() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * Clears fitsSystemWindows on root and then, depth-first, on every descendant.
     */
    public static void disableFitsSystemWindows(View root) {
        if (root == null) {
            return;
        }
        root.setFitsSystemWindows(false);
        if (root instanceof ViewGroup) {
            ViewGroup rootG = (ViewGroup) root;
            for (int i = 0; i < rootG.getChildCount(); i++) {
                View child = rootG.getChildAt(i);
                disableFitsSystemWindows(child);
            }
        }
    }


    /**
     * True below API level 30 (Android R).
     */
    public static boolean needsLegacyInsets() {
        return !isROrNewer();
    }
}
