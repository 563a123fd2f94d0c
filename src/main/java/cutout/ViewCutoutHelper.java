package cutout;

import android.view.View;

import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Lets a view draw into the display cutout, or keeps its content clear of it by padding the top
 * with the cutout's safe inset. The view's own padding is kept in a tag and restored.
 */
public class ViewCutoutHelper {
    private static final int TAG_BASE_PADDING = -427;

    /**
     * The view draws under the cutout: its own padding is given back.
     */
    public static void setTranslucent(View view) {
        if (view == null) {
            return;
        }
        int[] padding = basePadding(view);
        view.setPadding(padding[0], padding[1], padding[2], padding[3]);
    }

    /**
     * The content stays below the cutout. Insets are read in a post, once the view is attached;
     * without a cutout the view keeps its own padding.
     */
    public static void clearTranslucent(final View view) {
        if (view == null) {
            return;
        }
        final int[] padding = basePadding(view);
        view.post(new Runnable() {
            @Override
            public void run() {
                int top = 0;
                WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
                if (insets != null) {
                    DisplayCutoutCompat cutout = insets.getDisplayCutout();
                    if (cutout != null) {
                        top = cutout.getSafeInsetTop();
                    }
                }
                view.setPadding(padding[0], padding[1] + top, padding[2], padding[3]);
            }
        });
    }

    private static int[] basePadding(View view) {
        Object base = view.getTag(TAG_BASE_PADDING);
        if (!(base instanceof int[])) {
            base = new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    view.getPaddingBottom()};
            view.setTag(TAG_BASE_PADDING, base);
        }
        return (int[]) base;
    }
}
