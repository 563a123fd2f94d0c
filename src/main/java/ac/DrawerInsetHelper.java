package ac;

import android.os.Build;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads views drawn edge to edge by the system bar insets, so their content stays clear of the
 * status and navigation bars. The view's own padding is kept and the insets are added to it.
 */
public class DrawerInsetHelper {
    /**
     * View tag holding the padding the view had before any inset was added.
     */
    private static final int TAG_BASE_PADDING = -426;

    /**
     * Edge-to-edge drawing, and with it the insets, is used from Android 10.
     */
    public static boolean isInsetEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Pads the top by the status bar and the bottom by the navigation bar. A null view is ignored.
     */
    public static void applyInsets(View view) {
        apply(view, true);
    }

    public static void applyTopInset(View view) {
        apply(view, false);
    }

    /**
     * Stops following the insets and gives the view back its own padding.
     */
    public static void removeInsets(View view) {
        if (view == null) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(view, null);
        Object base = view.getTag(TAG_BASE_PADDING);
        if (base instanceof int[]) {
            int[] padding = (int[]) base;
            view.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    private static void apply(View view, final boolean withBottom) {
        if (view == null || !isInsetEnabled()) {
            return;
        }
        if (!(view.getTag(TAG_BASE_PADDING) instanceof int[])) {
            view.setTag(TAG_BASE_PADDING, new int[]{view.getPaddingLeft(), view.getPaddingTop(),
                    view.getPaddingRight(), view.getPaddingBottom()});
        }
        final int[] padding = (int[]) view.getTag(TAG_BASE_PADDING);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(padding[0], padding[1] + bars.top, padding[2],
                    padding[3] + (withBottom ? bars.bottom : 0));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);
    }
}
